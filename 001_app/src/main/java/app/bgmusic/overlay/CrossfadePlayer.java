/*
 * Plays one media item at a time through a reusable ExoPlayer with a linear volume ramp in and
 * out, reporting progress to a PlayerListener. start() prepares the item paused. Audible playback
 * begins only after three things: the player first reports STATE_READY, the optional one-second
 * fade-in delay has passed, and pause() has not been called. RxJava timers drive the delay, the
 * fade-out start and the 100 ms volume steps, and reset() and release() cancel them all.
 */
package app.bgmusic.overlay;

import android.content.Context;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

import app.player.PlayerFactory;

import scheduling.SchedulerProvider;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

public class CrossfadePlayer implements Player.Listener {
    public interface PlayerListener {
        void onFadingOut(CrossfadePlayer self);
        void onError(CrossfadePlayer self);
        void onStopped(CrossfadePlayer self);
        void onPlaying(CrossfadePlayer self);
    }

    private final Context context;
    private final SchedulerProvider scheduler;
    private final PlayerListener listener;
    private final long fadeDurationMs;

    /**
     * Kept across start() calls so reset() can reuse it; only release() discards it, after which
     * callbacks and the delay handler see null and do nothing.
     */
    private ExoPlayer player;
    private Disposable fadeInTimer;
    private Disposable fadeOutTimer;
    private Disposable fadeOutStartTimer;
    private Disposable readyTimer;

    /**
     * Gates for startPlayback(): ready means the start delay is over or was skipped, started means
     * STATE_READY was first seen, and pausedByUser vetoes both paths; playing holds from
     * startPlayback() until the track ends or state is reset.
     */
    private boolean ready = false;
    private boolean started = false;
    private boolean playing = false;
    private boolean pausedByUser = false;

    public CrossfadePlayer(Context context, SchedulerProvider scheduler, long fadeDurationMs, PlayerListener listener) {
        this.context = context;
        this.scheduler = scheduler;
        this.listener = listener;
        this.fadeDurationMs = fadeDurationMs;
    }

    public void start(MediaItem item, boolean fadeIn) {
        reset();
        // Without fade-in the delay gate opens at once, so playback begins on the first
        // STATE_READY.
        ready = !fadeIn;

        if (player == null) player = PlayerFactory.create(context, this);

        player.setMediaItem(item);
        // Held paused after prepare so startPlayback() alone decides when sound starts.
        player.setPlayWhenReady(false);
        player.prepare();

        if (fadeIn) scheduleReady();
    }

    public void pause() {
        pausedByUser = true;
        // Before playback starts only the flag is set; it then stops both start paths from
        // starting playback.
        if (isPlayerActive()) {
            player.setPlayWhenReady(false);
        }
    }

    public void reset() {
        cancelTimers();
        ready = false;
        started = false;
        playing = false;
        pausedByUser = false;
        if (player != null) {
            player.clearMediaItems();
            player.stop();
        }
    }

    public void release() {
        cancelTimers();
        ready = false;
        started = false;
        playing = false;
        pausedByUser = false;
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    private boolean isPlayerActive() {
        return player != null && playing;
    }

    private void onReadyDelayElapsed(@SuppressWarnings("unused") Long tick) {
        if (player == null) return;
        ready = true;
        // Whichever of the delay and STATE_READY comes second starts playback; if STATE_READY came
        // first, this call does it.
        if (started && !pausedByUser) startPlayback();

    }

    private void onPlaybackStopped() {
        playing = false;
        cancelTimers();
        listener.onStopped(this);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (player == null) return;

        if (state == Player.STATE_READY) {
            // STATE_READY can be reported again, for example after buffering; the started flag
            // makes only the first one count.
            if (!started) onPlaybackStarted();
        } else if (state == Player.STATE_ENDED) {
            if (playing) onPlaybackStopped();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (player == null) return;
        listener.onError(this);
    }

    private void onPlaybackStarted() {
        started = true;
        if (ready && !pausedByUser) {
            startPlayback();
        }
    }

    private void startPlayback() {
        playing = true;
        scheduleFadeOut(player.getDuration());
        player.setPlayWhenReady(true);
        startFadeIn();
        listener.onPlaying(this);
    }

    private void scheduleReady() {
        cancelReadyTimer();
        readyTimer = Single.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(scheduler.mainThread())
                .subscribe(this::onReadyDelayElapsed);
    }

    private void scheduleFadeOut(long duration) {
        // Example: a 180000 ms track with a 3000 ms fade starts fading at 177000 ms, so volume
        // reaches 0 as it ends; a track no longer than the fade gets no fade-out.
        long timeTillPlaybackStops = duration - fadeDurationMs;
        cancelFadeOutStartTimer();
        if (timeTillPlaybackStops > 0) {
            fadeOutStartTimer = Single.timer(timeTillPlaybackStops, TimeUnit.MILLISECONDS)
                    .observeOn(scheduler.mainThread())
                    .subscribe(this::onFadeOutStartDue);
        }
    }

    private void onFadeOutStartDue(@SuppressWarnings("unused") Long tick) {
        if (!isPlayerActive()) return;
        startFadeOut();
    }

    private void cancelTimers() {
        cancelReadyTimer();
        cancelFadeIn();
        cancelFadeOutStartTimer();
        cancelFadeOutTimer();
    }

    private void startFadeIn() {
        // One volume step per 100 ms with 1 + steps ticks; with 2000 ms, steps is 20 and ticks 0
        // to 20 give volumes 0, 0.05 up to 1.0.
        final long steps = this.fadeDurationMs / 100;
        if (this.fadeInTimer != null) {
            fadeInTimer.dispose();
            fadeInTimer = null;
        }
        fadeInTimer = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .take(1 + steps)
                .observeOn(scheduler.mainThread())
                .subscribe(tick -> rampUp(steps, tick));

    }

    private void cancelFadeIn() {
        if (this.fadeInTimer != null) {
            fadeInTimer.dispose();
            fadeInTimer = null;
        }
    }

    private void rampUp(long totalSteps, Long tick) {
        // Ticks still queued after reset or release change nothing.
        if (!isPlayerActive()) return;
        float v = (float) tick / totalSteps;
        player.setVolume(Math.min(v, 1.0f));
    }

    private void startFadeOut() {
        final long totalSteps = this.fadeDurationMs / 100;
        if (fadeOutTimer != null) {
            fadeOutTimer.dispose();
        }
        fadeOutTimer = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .take(1 + totalSteps)
                .observeOn(scheduler.mainThread())
                .subscribe(tick -> rampDown(totalSteps, tick));
        listener.onFadingOut(this);
    }

    private void cancelFadeOutTimer() {
        if (fadeOutTimer != null) {
            fadeOutTimer.dispose();
            fadeOutTimer = null;
        }
    }

    private void cancelReadyTimer() {
        if (readyTimer != null) {
            readyTimer.dispose();
            readyTimer = null;
        }
    }

    private void cancelFadeOutStartTimer() {
        if (fadeOutStartTimer != null) {
            fadeOutStartTimer.dispose();
            fadeOutStartTimer = null;
        }
    }

    private void rampDown(long totalSteps, Long tick) {
        if (!isPlayerActive()) return;
        // Mirror of rampUp: with 20 steps, tick 5 gives 0.75 and tick 20 gives 0.
        float v = (1.0f - ((float) tick / totalSteps));
        player.setVolume(Math.max(v, 0.0f));
    }
}
