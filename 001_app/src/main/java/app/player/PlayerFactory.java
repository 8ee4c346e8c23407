package app.player;

import android.content.Context;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.melrizo.player.App;

/**
 * Creates the app's ExoPlayers and tells which playback errors mean that the source refused the
 * stream.
 */
public class PlayerFactory {

    /**
     * A player for the player area. It is kept in App's player cache, so clearing the cache
     * releases it even if its view never does.
     */
    public static ExoPlayer createPlayer(Context context) {
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        App.getInstance().playerCache.add(player);
        return player;
    }

    /** A player of its own (background music), with the listener already attached. */
    public static ExoPlayer create(Context context, Player.Listener listener) {
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        player.addListener(listener);
        return player;
    }

    /** The server answered with an error status or refused access. */
    public static boolean isBlockedError(int errorCode) {
        return errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                || errorCode == PlaybackException.ERROR_CODE_IO_NO_PERMISSION;
    }
}
