package app.bgmusic.overlay;

/**
 * Told on the main thread when a flash or queue overlay starts or stops playing over the bed (the
 * content can duck its own sound meanwhile).
 */
public interface PlaybackListener {
    void onOverlayActiveChanged(boolean active);
}
