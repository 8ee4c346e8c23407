/*
 * Provides the shared lifecycle for one slide in a slideshow pager. Arguments carry the serialized
 * slide data and its two positions. onAttach pulls settings, view stats, analytics and the resume
 * store from the application and host activity, onCreate reads the arguments, and onCreateView
 * inflates the subclass layout before initViews runs. While the slide is resumed a view timer
 * runs; on pause the playback position is saved and a view record is written. Subclasses supply
 * the layout, the view setup and, optionally, a current playback position; helpers answer whether
 * the slide may be skipped, shown or must be muted.
 */
package app.slide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsManager;
import app.home.RootFragment;
import app.resume.ResumePositionStore;
import app.settings.AppSettings;
import app.slideshow.SlideContainer;
import app.slideshow.SlideItem;
import app.stats.ViewRecord;
import app.stats.ViewStatsManager;

import com.melrizo.player.App;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.KioskPlayer;

import java.util.Date;

public abstract class BaseSlideFragment<DATA extends SlideData> extends Fragment implements SlideItem {
    public static final String DATA_KEY = "DATA_KEY";
    private static final String POSITION_KEY = "POSITION_KEY";
    private static final String REAL_POSITION_KEY = "REAL_POSITION_KEY";

    protected MainActivity mainActivity;
    protected ViewGroup rootView;

    protected int position;
    protected int realPosition;

    protected AppSettings playerSettings;
    protected ResumePositionStore resumeStore;
    protected AnalyticsManager analytics;

    protected boolean isResumed;

    protected DATA slideData;
    protected ViewStatsManager watchTracker;
    private long viewStartTime;

    private boolean selected;

    protected abstract int getLayoutId();
    protected abstract void initViews(View v);

    /**
     * Packs the slide data as a Serializable together with both positions; subclass factories pass
     * the result to setArguments, and onCreate reads the same three keys back, so the keys must
     * match.
     */
    protected static Bundle createArguments(SlideData data, int position, int realPosition) {
        Bundle bundle= new Bundle();
        bundle.putSerializable(DATA_KEY, data);
        bundle.putInt(POSITION_KEY, position);
        bundle.putInt(REAL_POSITION_KEY, realPosition);
        return bundle;
    }

    /**
     * Does nothing unless resume is on and a subclass returns a non-null position, since
     * getCurrentPosition returns null here; the position is stored under the content id.
     */
    private void saveResumePosition() {
        if(!isResumeEnabled()) return;
        Long current = getCurrentPosition();
        if (current != null) {
            resumeStore.savePosition(slideData.content._id, current);
        }
    }

    protected void restoreResumePosition() {
        if(!isResumeEnabled()) return;
        Long saved = resumeStore.getPosition(slideData.content._id);
        if (saved != null) {
            long totalTime = slideData.getDuration();
            // Only a saved position at least one second from both ends is applied: with a 60000 ms
            // duration, 1000 to 59000 is kept, while 500 or 59500 leaves resumePosition unchanged.
            if (saved >= 1000 && saved <= totalTime - 1000) {
                slideData.resumePosition = saved;
            }
        }
    }

    private void startWatchTimer() {
        // Records the wall-clock start only when view stats are on; stopWatchTimer treats a zero
        // start as no running timer.
        if (watchTracker.isEnabled()) {
            viewStartTime = new Date().getTime();
        }
    }

    private void stopWatchTimer() {
        // The start must have been set, so a pause without a matching resume records nothing; a
        // record is kept only if the slide allows stats and the record validates.
        if (watchTracker.isEnabled() && viewStartTime > 0) {
            long viewEndTime = new Date().getTime();
            long slideDuration = slideData.getDisplayDuration();
            ViewRecord watchData = new ViewRecord(slideData.content._id, viewStartTime, viewEndTime, slideDuration);
            if(!slideData.statsDisabled && watchData.isValid()) watchTracker.record(watchData);
        }
        // Cleared in every case so the same interval cannot be recorded twice.
        viewStartTime = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        slideData.onShown();
        isResumed = true;
        // Runs after onShown on every start, so slideData.resumePosition is set again each time
        // the slide starts.
        restoreResumePosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        startWatchTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before the timer stops; both run on every pause, not only when the
        // fragment is removed.
        saveResumePosition();
        stopWatchTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playerSettings = App.getInstance().settings;
        watchTracker = App.getInstance().viewStats;
        analytics = App.getInstance().analytics;
        // The host must be a MainActivity, because any other context throws ClassCastException
        // here; resumeStore comes from that activity.
        mainActivity = (MainActivity) context;
        resumeStore = mainActivity.getResumePositionStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: the stored data must match the subclass's DATA type, otherwise the error
        // surfaces where the field is first used as that type.
        slideData = (DATA) requireArguments().getSerializable(DATA_KEY);
        position = requireArguments().getInt(POSITION_KEY);
        realPosition = requireArguments().getInt(REAL_POSITION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the subclass and is inflated without attaching to the container,
        // since the fragment manager adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public boolean isSkippable() {
        // Before onCreate has read the arguments, the slide counts as not skippable.
        if (slideData == null) return false;
        return slideData.isSkipAllowed() && !slideData.isLocked();
    }

    @Override
    public boolean onVisibilityChanged(boolean visibility, boolean immediate) {
        // By default visibility changes are not handled here and false is returned; subclasses
        // override this to react.
        return false;
    }

    @Override
    public void onAudioFocusChanged(boolean focusGaining, boolean canDuck) {
    }

    /**
     * Returns 0 when the slide is not hosted inside a SlideContainer.
     */
    public long getParentPosition() {
        Fragment parent = getParentFragment();
        if (parent instanceof SlideContainer) {
            return ((SlideContainer) parent).getPosition();
        } else {
            return 0;
        }
    }

    protected Long getCurrentPosition() {
        return null;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
        Fragment parent = getParentFragment();
        if (parent instanceof SlideContainer) {
            ((SlideContainer) parent).setSlideSelected(position, selected);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isDisplayable() {
        // A slide bound to a kiosk player is shown only when the root fragment allows that player.
        return slideData.enabled && (slideData.kioskPlayer == null || isKioskPlayerAllowed());
    }

    protected boolean isKioskPlayerAllowed() {
        KioskPlayer kioskPlayer = slideData.kioskPlayer;
        if (kioskPlayer != null) {
            Fragment rootFragment = getRootFragment();
            if (rootFragment instanceof RootFragment) {
                return ((RootFragment) rootFragment).isKioskPlayerAllowed(kioskPlayer);
            }
        }
        // Also false when the topmost parent is not a RootFragment, so such slides stay hidden
        // outside that hierarchy.
        return false;
    }

    /**
     * Walks parent links up to the fragment that has no parent; returns null when this fragment
     * has no parent at all.
     */
    protected Fragment getRootFragment() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            Fragment rootParent = parent.getParentFragment();
            if (rootParent == null) {
                return parent;
            } else {
                parent = rootParent;
            }
        }
        return null;
    }


    /**
     * Muting is checked in order: the slide's own flag, then the activity-wide mute, then
     * shared-audio mute for slides using shared audio. The activity checks apply only when getActivity() is
     * a MainActivity.
     */
    protected boolean shouldMute() {
        boolean mute = slideData.isMuted();
        if (!mute) {
            if (getActivity() instanceof MainActivity) {
                mute = ((MainActivity) getActivity()).isMuted();
            }
            if (!mute) {
                if (slideData.usesSharedAudio() && getActivity() instanceof MainActivity) {
                    mute = ((MainActivity) getActivity()).isSharedAudioMuted();
                }
            }
        }
        return mute;
    }

    protected boolean isResumeEnabled() {
        // The content id is the key of the resume store, so resume is off when the id is empty.
        return slideData.resumeEnabled && !TextUtils.isEmpty(slideData.content._id);
    }

    protected boolean isConnected() {
        // Connectivity is judged from the connection info kept in settings.
        return LaunchHelper.isConnected(playerSettings.getConnectionInfo());
    }
}
