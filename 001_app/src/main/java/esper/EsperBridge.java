/*
 * Relays the Esper SDK's config-change callbacks to registered listeners. The SDK calls one
 * runnable, which posts the dispatch to the main looper's handler, so listeners run on the main
 * thread whatever thread the SDK uses. The listener list is copy-on-write, so a listener can add
 * or remove listeners while a dispatch is running.
 */
package esper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import esper.sdk.EsperSdk;

/**
 * Passes the Esper MDM's config changes for this device to the listeners, on the main thread,
 * between start and stop.
 */
public class EsperBridge {

    public interface Listener {
        void onDeviceUpdated();
    }

    private final EsperSdk sdk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so that stop passes the SDK the same object that start registered.
     */
    private final Runnable onConfigChanged = () -> handler.post(this::notifyListeners);
    /**
     * Stops a second start from registering the runnable again; stop clears it and removes the
     * runnable even if start never ran.
     */
    private boolean started;

    public EsperBridge(Context context) {
        this.sdk = EsperSdk.getInstance(context);
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so each listener gets one call per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            sdk.addConfigListener(onConfigChanged);
        }
    }

    public void stop() {
        started = false;
        sdk.removeConfigListener(onConfigChanged);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onDeviceUpdated();
        }
    }
}
