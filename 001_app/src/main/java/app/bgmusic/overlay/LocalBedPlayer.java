package app.bgmusic.overlay;

import android.content.Context;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.PlayerFactory;

/**
 * Plays the bed's tracks (downloaded files, or network files that could not be downloaded) one at
 * a time on one player, at the device's volume. A track that fails is skipped, until every track
 * has failed in a row.
 */
public class LocalBedPlayer extends BedPlayer implements Player.Listener {
    private ExoPlayer player;
    private int failures;

    public LocalBedPlayer(Context context, Playlist playlist) {
        super(context, playlist);
    }

    @Override
    public void start() {
        play(firstTrack(), 0L);
    }

    @Override
    public void next() {
        play(nextTrack(), 0L);
    }

    protected void play(int index, long offsetMs) {
        position = index;
        Playlist.Item item = tracks.get(index);
        if (player == null) {
            player = PlayerFactory.create(context, this);
            player.setVolume(playlist.device.volume / 100f);
        }
        player.setMediaItem(item.toMediaItem(), offsetMs);
        player.setPlayWhenReady(true);
        player.prepare();
        onTrackStarted(item);
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            onPaused();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED && player != null) {
            failures = 0;
            onTrackFinished();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (player != null && ++failures < tracks.size()) {
            next();
        }
    }
}
