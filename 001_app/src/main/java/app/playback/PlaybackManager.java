package app.playback;

/**
 * Playback settings the players share: the volume (0 to 100) set from outside the player. No
 * player reads it yet.
 */
public class PlaybackManager {

    public void setVolume(int volume) {
    }
}
