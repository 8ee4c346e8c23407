package app.playback;

/**
 * Playback settings the players share: the volume (0 to 100) set from outside the player.
 */
public class PlaybackManager {
    private int volume = 100;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
