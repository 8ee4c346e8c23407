package app.bgmusic.overlay;

import android.os.Handler;
import android.os.Looper;

import com.melrizo.player.util.AssetSyncController;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands flash signals (the flash asset as JSON) to the registered controllers, on the main thread,
 * where they build their players.
 */
public final class FlashSignalRouter {
    private static final List<AssetSyncController> controllers = new CopyOnWriteArrayList<>();

    private FlashSignalRouter() {}

    public static void register(AssetSyncController controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public static void unregister(AssetSyncController controller) {
        controllers.remove(controller);
    }

    /** Delivers a flash signal to every registered controller. */
    public static void route(JSONObject payload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AssetSyncController controller : controllers) {
                controller.onFlash(payload);
            }
        });
    }
}
