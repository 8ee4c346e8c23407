package overlay;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.util.ComController;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;

import scheduling.SchedulerProvider;

/**
 * Decides whether the device's assignment plays or the assignment overlay shows instead: the
 * server can put a device on hold (feature.isOnHold), and a held device shows its name over its
 * background (the overlay data) until the hold ends. Mode 0 plays; mode 1 is the hold while
 * online, mode 2 the hold while offline (the hold is then the last one the device heard of).
 * Only players with the feature flag honour the hold. update takes a new device without telling
 * the listener (its caller draws anyway); refresh tells it when the mode changed.
 */
public class OverlayController {
    public static final int MODE_PLAY = 0;
    public static final int MODE_HOLD = 1;
    public static final int MODE_HOLD_OFFLINE = 2;

    public interface Listener {
        void onOverlayChanged();
    }

    private final ScreenController screenController;
    private final boolean featureEnabled;
    private final Listener listener;
    private Device device;
    private AppConfig appConfig;
    private boolean connected;
    private int mode = MODE_PLAY;

    public OverlayController(SchedulerProvider schedulers, ScreenController screenController, ComController comController,
            ObservableFloat progress, boolean featureEnabled, Listener listener) {
        this.screenController = screenController;
        this.featureEnabled = featureEnabled;
        this.listener = listener;
    }

    public void update(Device device, AppConfig appConfig, boolean connected) {
        this.device = device;
        this.appConfig = appConfig;
        this.connected = connected;
        mode = computeMode();
    }

    public void refresh() {
        int newMode = computeMode();
        if (newMode != mode) {
            mode = newMode;
            listener.onOverlayChanged();
        }
    }

    public void stop() {
        device = null;
        mode = MODE_PLAY;
    }

    public int getMode() {
        return mode;
    }

    /** The background shown behind the device name, or null. */
    public String getOverlayData() {
        Device current = device;
        return current != null ? current.background : null;
    }

    /** What the screen shows, as the MDM is told: playing, hold or hold_offline, and screen_off. */
    public String getState() {
        String state = mode == MODE_PLAY ? "playing" : mode == MODE_HOLD ? "hold" : "hold_offline";
        return screenController.isScreenOn() ? state : state + ",screen_off";
    }

    public String getOverlayInfo() {
        return "mode=" + mode + " connected=" + connected + " background=" + getOverlayData()
                + " config=" + (appConfig != null ? appConfig.minVersion : null);
    }

    private int computeMode() {
        Device current = device;
        boolean hold = featureEnabled && current != null && current.feature != null
                && Boolean.TRUE.equals(current.feature.isOnHold);
        if (!hold) {
            return MODE_PLAY;
        }
        return connected ? MODE_HOLD : MODE_HOLD_OFFLINE;
    }
}
