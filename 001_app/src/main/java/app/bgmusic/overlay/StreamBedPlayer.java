/*
 * Plays the bed's tracks by alternating between two crossfading players: each play call switches
 * to the other player and starts the chosen track there, so the previous track can keep fading
 * out. Callbacks from the players decide when a track counts as finished, on fading out when the
 * device's fadeOut is set and otherwise on stop, and only for the player in use, once per track.
 * Errors skip ahead until as many consecutive tracks have failed as the playlist holds.
 */
package app.bgmusic.overlay;

import android.content.Context;

import scheduling.SchedulerProvider;

/**
 * Streams the bed's tracks through two crossfading players. With fadeOut, the next track starts
 * on the other player while the current one fades out; otherwise when it stops. fadeIn fades each
 * track in.
 */
public class StreamBedPlayer extends BedPlayer implements CrossfadePlayer.PlayerListener {
    static final long FADE_MS = 3000L;

    private final CrossfadePlayer first;
    private final CrossfadePlayer second;
    /**
     * The player that started the latest track; null before the first play, so the first track
     * goes to first.
     */
    private CrossfadePlayer current;
    /**
     * Whether the current track has already been reported finished, so its fade-out and its stop
     * do not both report it.
     */
    private boolean handedOver;
    /**
     * Errors since the last track finished; handOver resets it.
     */
    private int failures;

    public StreamBedPlayer(Context context, SchedulerProvider schedulers, Playlist playlist) {
        super(context, playlist);
        first = new CrossfadePlayer(context, schedulers, FADE_MS, this);
        second = new CrossfadePlayer(context, schedulers, FADE_MS, this);
    }

    @Override
    public void start() {
        play(firstTrack());
    }

    @Override
    public void next() {
        play(nextTrack());
    }

    private void play(int index) {
        position = index;
        // With first current, the new track starts on second while first is left to fade out its
        // track.
        current = current == first ? second : first;
        handedOver = false;
        Playlist.Item item = tracks.get(index);
        current.start(item.toMediaItem(), playlist.device.fadeIn);
        onTrackStarted(item);
    }

    @Override
    public void pause() {
        first.pause();
        second.pause();
        onPaused();
    }

    @Override
    public void release() {
        first.release();
        second.release();
    }

    private void handOver(CrossfadePlayer self) {
        // Fade-out and stop callbacks from the player that is no longer current belong to the old
        // track and are ignored.
        if (self == current && !handedOver) {
            handedOver = true;
            failures = 0;
            onTrackFinished();
        }
    }

    @Override
    public void onFadingOut(CrossfadePlayer self) {
        if (playlist.device.fadeOut) {
            handOver(self);
        }
    }

    @Override
    public void onStopped(CrossfadePlayer self) {
        handOver(self);
    }

    @Override
    public void onError(CrossfadePlayer self) {
        // With 3 tracks failing in a row, failures goes 1 and 2 and each time skips ahead; at 3 it
        // is no longer below the size, so no further track is tried.
        if (self == current && ++failures < tracks.size()) {
            next();
        }
    }

    @Override
    public void onPlaying(CrossfadePlayer self) {
    }
}
