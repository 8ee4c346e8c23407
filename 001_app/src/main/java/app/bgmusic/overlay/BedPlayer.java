package app.bgmusic.overlay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import optisound.OptiSoundAnalyticsService;

/**
 * Plays a bed playlist one track after another, from a start track. When a track ends, the
 * track-ended callback may take over (an overlay plays, or a flash pauses the bed); then the bed
 * waits until next(). The position is the index of the current track.
 */
public abstract class BedPlayer {

    /** Returns true when something else (an overlay) took over after the track. */
    public interface OnTrackEnded {
        boolean onTrackEnded();
    }

    protected final Context context;
    protected final Playlist playlist;
    protected final List<Playlist.Item> tracks;
    protected int position;
    protected int startPosition = -1;
    private OptiSoundAnalyticsService analytics;
    private OnTrackEnded onTrackEnded;
    private boolean paused;

    protected BedPlayer(Context context, Playlist playlist) {
        this.context = context;
        this.playlist = playlist;
        tracks = new ArrayList<>(playlist.items);
    }

    public abstract void start();

    /** Pauses the current track; next() goes on with the following one. */
    public abstract void pause();

    public abstract void next();

    public abstract void release();

    public void append(Playlist.Item item) {
        tracks.add(item);
    }

    public void setAnalytics(OptiSoundAnalyticsService analytics) {
        this.analytics = analytics;
    }

    /** The track to start at; -1 for the first. */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    public int getPosition() {
        return position;
    }

    public void setOnTrackEnded(OnTrackEnded onTrackEnded) {
        this.onTrackEnded = onTrackEnded;
    }

    protected int firstTrack() {
        return startPosition >= 0 && startPosition < tracks.size() ? startPosition : 0;
    }

    protected int nextTrack() {
        return (position + 1) % tracks.size();
    }

    protected void onTrackStarted(Playlist.Item item) {
        if (analytics != null) {
            analytics.onTrackStarted(item);
        }
    }

    protected void onPaused() {
        paused = true;
        if (analytics != null) {
            analytics.onPaused(tracks.get(position));
        }
    }

    /** Goes on with the next track unless the track-ended callback took over or paused the bed. */
    protected void onTrackFinished() {
        paused = false;
        if ((onTrackEnded == null || !onTrackEnded.onTrackEnded()) && !paused) {
            next();
        }
    }
}
