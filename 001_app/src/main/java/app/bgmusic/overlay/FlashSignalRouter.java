package app.bgmusic.overlay;

import com.melrizo.player.util.AssetSyncController;

/**
 * Where controllers register for flash signals while they want them. No source in this app sends
 * flash signals, so nothing is kept.
 */
public final class FlashSignalRouter {

    private FlashSignalRouter() {}

    public static void register(AssetSyncController controller) {
    }

    public static void unregister(AssetSyncController controller) {
    }
}
