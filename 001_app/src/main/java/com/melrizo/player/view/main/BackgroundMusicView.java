/*
 * Plays background audio from one source at a time: either a media file through ExoPlayer or a
 * page loaded into a WebView. Both play and loadUrl call stop first, which releases the player,
 * the WebView and the pending URL. The playing and paused flags gate pause, resume and the player
 * callbacks, while prepared makes only the first ready state start playback. When looping is set,
 * each start or restart seeks to the app's current time modulo the track duration, so the position
 * follows that clock rather than starting from zero. A loaded page is reloaded every eight hours
 * until its WebView is released.
 */
package com.melrizo.player.view.main;

import views.WebViewReleaser;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.ExoPlayer;

import com.melrizo.player.App;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.view.base.BaseWebView;
import com.melrizo.player.view.base.BaseWebViewClient;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BackgroundMusicView extends FrameLayout implements Player.Listener {
    private ExoPlayer player;
    private BaseWebView webView;

    private Disposable refreshTimer;
    /**
     * Holds the URL of the page source. It is kept after a pause or a failed load releases the
     * WebView, so resume can load it again, and it is cleared only by stop.
     */
    private String pendingUrl;
    private boolean looping;
    private boolean playing;
    private boolean paused;
    private boolean prepared;

    public BackgroundMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createWebView() {
        webView = new BaseWebView(getContext());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LaunchHelper.configureWebView(webView, true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onLoadFailed() {
                releaseWebView(true);
            }
        });
    }

    /**
     * Pausing a page source destroys its WebView, and the reload timer with it, instead of pausing
     * it. Pausing a file source only pauses the player. Nothing happens unless something is
     * playing and not already paused.
     */
    private void pause() {
        if (!playing || paused) {
            return;
        }
        paused = true;
        if (webView != null) {
            releaseWebView(false);
        }
        if (player != null) {
            player.pause();
        }
    }

    private void resume() {
        if (!playing || !paused) {
            return;
        }
        paused = false;
        // loadUrl calls stop, which clears paused and playing, and then sets playing again. The
        // restored page therefore continues as an unpaused source.
        if (pendingUrl != null && webView == null) {
            loadUrl(pendingUrl);
        }
        resumePlayback();
    }

    private void resumePlayback() {
        if (this.player == null) {
            return;
        }

        // For example, a duration of 180000 ms and an app time of 1000000 ms give 1000000 % 180000
        // = 100000, so playback jumps to 100 s. A result of 0 is not sought. Without looping, or
        // while the duration is not yet positive, playback continues from where it is.
        if (looping) {
            long total = player.getDuration();
            if (total > 0) {
                long position = App.getInstance().getCurrentTimeMillis() % total;
                if (position > 0 && position < total) {
                    player.seekTo(position);
                }
            }
        }

        player.setPlayWhenReady(true);
    }

    /**
     * An empty or null path leaves the view fully stopped. playing is set only after prepare, and
     * the state callback ignores everything while it is false.
     */
    public void play(boolean looping, String musicPath) {
        stop();

        if (TextUtils.isEmpty(musicPath)) {
            return;
        }

        this.looping = looping;
        createPlayer();

        // Reset so that the first ready state in onPlaybackStateChanged triggers resumePlayback exactly once.
        prepared = false;
        player.setMediaItem(MediaItem.fromUri(musicPath));
        player.prepare();
        FileUtils.touch(new File(musicPath));
        playing = true;
    }

    public void stop() {
        releasePlayer();
        releaseWebView(false);
        pendingUrl = null;
        paused = false;
        playing = false;
    }

    private void createPlayer() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();

        player = new ExoPlayer.Builder(getContext()).build();

        player.setAudioAttributes(audioAttributes, false);
        // Repeat-all is set only when looping is false. With looping true, the track reaches
        // STATE_ENDED, and onPlaybackStateChanged restarts it at the clock position.
        if (!looping) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        player.addListener(this);
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is removed before stop, so teardown delivers no state changes to this
            // view.
            player.removeListener(this);
            player.stop();
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void reloadUrl(String url, Long tick) {
        // Timer ticks are ignored once the WebView is gone or playback has stopped.
        if (webView == null || !playing) {
            return;
        }

        webView.loadUrl(url);
    }

    public void loadUrl(String url) {
        stop();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Assigned after stop, which would otherwise clear it again.
        pendingUrl = url;
        if (webView == null) {
            createWebView();
        }
        webView.stopLoading();
        webView.loadUrl(url);

        scheduleReload(url);
        playing = true;
    }

    private void scheduleReload(String url) {
        if (refreshTimer != null) {
            refreshTimer.dispose();
            refreshTimer = null;
        }

        // Fires every 28800 seconds (8 h) on the main thread. Any earlier timer is disposed first,
        // so at most one runs per view.
        refreshTimer = Observable.interval(8 * 60 * 60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> reloadUrl(url, tick));
    }

    private void releaseWebView(boolean delay) {
        // Disposing the timer here means every release, including a pause and a failed load, also
        // stops the periodic reload.
        if (refreshTimer != null) {
            refreshTimer.dispose();
            refreshTimer = null;
        }

        if (webView != null) {
            BaseWebView temp = webView;
            webView = null;
            WebViewReleaser.release(temp, delay);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // States arriving while stopped or paused are ignored. resume calls resumePlayback itself
        // instead of relying on this callback.
        if (!playing || paused) {
            return;
        }

        if (playbackState == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                resumePlayback();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            // Reached only when the player is not repeating. Playback restarts, at the
            // clock-derived position when looping.
            resumePlayback();
        }
    }
}
