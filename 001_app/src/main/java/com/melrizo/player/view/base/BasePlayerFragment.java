package com.melrizo.player.view.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.home.RootFragment;
import app.slide.fragment.MusicDuckListener;
import app.slide.fragment.SlideFragmentFactory;
import app.slide.source.SlideSource;
import app.slide.source.SlideSourceFactory;
import app.slideshow.SlideContainer;
import app.slideshow.SlideItem;

import com.google.gson.Gson;
import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.Logger;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.view.slide.data.VideoStreamSlideData;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.PlayerData;

import app.webpage.WebPageFragment;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import media.DownloadListener;

import storage.FileStorage;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays a display's playlist: each asset goes through SlideSourceFactory to its slide data (off
 * the main thread) and its slide fragment, shown for the slide's duration (a slide without one
 * until it reports its end), in order, from the start again after the last one when looping.
 * Assets that give no slide are skipped. While a video, stream, YouTube or Vimeo slide shows, the
 * background music makes way (MainActivity.setVideoPlaying); each slide's position goes to sync
 * play (MainActivity.setSyncPosition).
 */
public abstract class BasePlayerFragment extends RootFragment implements SlideContainer, MusicDuckListener, DownloadListener {
    private static final String DATA_KEY = "PLAYER_DATA";
    private static final String DATA_CLASS_KEY = "PLAYER_DATA_CLASS";
    private static final String LOOP_KEY = "LOOP";
    private static final String SLIDE_TAG = "SlideTag";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = this::showNext;

    protected DisplayData displayData;
    private boolean loop;
    private List<Assets> assets;
    private SlideSourceFactory sourceFactory;
    private FileStorage storage;

    private Disposable loading;
    private int index = -1;
    private int skipped;
    private int selectedPosition = -1;
    private boolean visible = true;
    private long slideEndsAt;
    private long remaining;
    private boolean ducked;
    private final AtomicInteger downloads = new AtomicInteger();

    /**
     * The player of the data: a display whose playlist is one plain web page keeps that page up
     * (WebPageFragment), any other playlist is played slide by slide (DisplayFragment). Null when
     * the data has no playlist assets to play. animate is the screen's flag (true after an update
     * of the device); the player plays and takes keys either way.
     */
    public static BasePlayerFragment newInstance(PlayerData data, boolean animate, boolean loop) {
        if (!(data instanceof DisplayData)) {
            return null;
        }
        DisplayData display = (DisplayData) data;
        if (display.playlist == null || display.playlist.assets == null || display.playlist.assets.isEmpty()) {
            return null;
        }
        BasePlayerFragment fragment = isWebPage(display.playlist.assets) ? new WebPageFragment() : new DisplayFragment();
        Bundle args = new Bundle();
        args.putString(DATA_CLASS_KEY, data.getClass().getName());
        args.putString(DATA_KEY, new Gson().toJson(data));
        args.putBoolean(LOOP_KEY, loop);
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean isWebPage(List<Assets> assets) {
        if (assets.size() != 1) {
            return false;
        }
        Assets as = assets.get(0);
        return "web".equals(as.type) && as.mAppType == null
                && !"youtube".equals(as.webType) && !"vimeo".equalsIgnoreCase(as.webType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        try {
            displayData = (DisplayData) new Gson().fromJson(args.getString(DATA_KEY),
                    Class.forName(args.getString(DATA_CLASS_KEY)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        loop = args.getBoolean(LOOP_KEY);
        assets = displayData.playlist.assets;
        sourceFactory = new SlideSourceFactory(displayData);
        storage = new FileStorage(new File(requireContext().getFilesDir(), "media"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNext();
    }

    @Override
    public void onDestroyView() {
        stopTimer();
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    /** How long the slide shows; 0 leaves it up until it reports its end. */
    protected long getSlideDuration(SlideData data) {
        return data.getDisplayDuration();
    }

    private void showNext() {
        showAt(index + 1);
    }

    private void showAt(int next) {
        stopTimer();
        if (next >= assets.size()) {
            if (!loop) {
                return;
            }
            next = 0;
        }
        if (next < 0) {
            next = assets.size() - 1;
        }
        if (loading != null) {
            loading.dispose();
        }
        final int position = next;
        final Assets as = assets.get(position);
        loading = Maybe.fromCallable(() -> createData(as))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> showSlide(position, data),
                        e -> skip(position, e.toString()),
                        () -> skip(position, "no slide"));
    }

    private SlideData createData(Assets as) {
        SlideSource source = sourceFactory.createSlide(as, storage, this);
        return source != null ? source.createData() : null;
    }

    /** After every asset in a row gave nothing, the player waits a slide duration before trying again. */
    private void skip(int position, String reason) {
        Logger.error("BasePlayerFragment::skip " + position + " (" + reason + ")");
        index = position;
        if (++skipped >= assets.size()) {
            skipped = 0;
            if (loop) {
                startTimer(App.getInstance().settings.getSlideDuration() * 1000L);
            }
            return;
        }
        showNext();
    }

    private void showSlide(int position, SlideData data) {
        skipped = 0;
        Fragment fragment = SlideFragmentFactory.create(data, position, position);
        if (fragment == null) {
            skip(position, "no fragment for " + data.getClass().getSimpleName());
            return;
        }
        index = position;
        selectedPosition = -1;
        if (!isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.slideContainer, fragment, SLIDE_TAG)
                .commitAllowingStateLoss();
        ((MainActivity) requireActivity()).setVideoPlaying(data instanceof VideoSlideData
                || data instanceof VideoStreamSlideData || data instanceof YoutubeWebSlideData);
        ((MainActivity) requireActivity()).setSyncPosition(position);
        long duration = getSlideDuration(data);
        if (duration > 0 && (assets.size() > 1 || !loop)) {
            startTimer(duration);
        }
    }

    private void startTimer(long millis) {
        handler.removeCallbacks(advance);
        slideEndsAt = SystemClock.uptimeMillis() + millis;
        remaining = 0;
        if (visible) {
            handler.postDelayed(advance, millis);
        } else {
            remaining = millis;
        }
    }

    private void stopTimer() {
        handler.removeCallbacks(advance);
        slideEndsAt = 0;
        remaining = 0;
    }

    private Fragment currentSlide() {
        return isAdded() ? getChildFragmentManager().findFragmentByTag(SLIDE_TAG) : null;
    }

    /**
     * The main player is shown or hidden (by the kiosk screen): the slide is told, and its time
     * stands still while the player is hidden.
     */
    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (!visible && slideEndsAt > 0) {
            handler.removeCallbacks(advance);
            remaining = Math.max(0, slideEndsAt - SystemClock.uptimeMillis());
        } else if (visible && remaining > 0) {
            startTimer(remaining);
        }
        Fragment slide = currentSlide();
        if (slide instanceof SlideItem) {
            ((SlideItem) slide).onVisibilityChanged(!visible, false);
        }
    }

    /** Plays the playlist again from its first slide. */
    public void reset() {
        index = -1;
        skipped = 0;
        showNext();
    }

    /** Busy while a file downloads: the screen should not be replaced now. */
    public boolean isBusy() {
        return downloads.get() > 0;
    }

    /** Whether a slide is on screen and playing. */
    public boolean isReady() {
        return selectedPosition >= 0;
    }

    /** Right/next shows the next slide, left/previous the one before, when the slide may be skipped. */
    public boolean onKeyPressed(int keyCode) {
        boolean forward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
        boolean back = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        if (!forward && !back) {
            return false;
        }
        Fragment slide = currentSlide();
        if (!(slide instanceof SlideItem) || !((SlideItem) slide).isSkippable()) {
            return false;
        }
        showAt(forward ? index + 1 : index - 1);
        return true;
    }

    public void applyAppConfig(AppConfig appConfig) {
    }

    @Override
    public int getPosition() {
        return index;
    }

    @Override
    public void setSlideSelected(int position, boolean selected) {
        if (selected) {
            selectedPosition = position;
            Fragment slide = currentSlide();
            if (ducked && slide instanceof MusicDuckListener && ((MusicDuckListener) slide).isDuckable()) {
                ((MusicDuckListener) slide).onDuckChanged(true);
            }
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
    }

    @Override
    public void onSlideEnd(int position) {
        if (position == index) {
            showNext();
        }
    }

    @Override
    public boolean isDuckable() {
        Fragment slide = currentSlide();
        return slide instanceof MusicDuckListener && ((MusicDuckListener) slide).isDuckable();
    }

    /** Background music ducks (or stops ducking) the slides' sound; slides shown later follow. */
    @Override
    public void onDuckChanged(boolean ducked) {
        this.ducked = ducked;
        if (isDuckable()) {
            ((MusicDuckListener) currentSlide()).onDuckChanged(ducked);
        }
    }

    @Override
    public void onDownloadStarted(Assets assets) {
        downloads.incrementAndGet();
    }

    @Override
    public void onDownloadFinished(Assets assets, boolean success) {
        downloads.decrementAndGet();
    }
}
