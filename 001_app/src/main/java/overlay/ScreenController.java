/*
 * Tracks the screen's on/off state and its display metrics. screenOn starts true, start reads the
 * real state from PowerManager, and onScreenOn/onScreenOff then feed the broadcast changes through
 * setScreenOn. setScreenOn ignores repeats and notifies listeners only while started, though it
 * still records the state while stopped.
 */
package overlay;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.ScreenInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's screen: its size and density, and whether it is on. The on/off state is read when
 * the main screen starts and then follows the screen-state broadcasts; listeners hear of each
 * change while started.
 */
public class ScreenController {

    public interface Listener {
        void onScreenChanged(boolean on);
    }

    private final Context context;
    /**
     * Copy-on-write lets a listener be added during a notification loop; addListener skips
     * duplicates.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;
    private boolean screenOn = true;

    public ScreenController(Context context) {
        this.context = context;
    }

    public void start() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is taken to be on.
        screenOn = pm == null || pm.isInteractive();
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public ScreenInfo getScreenInfo() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenInfo info = new ScreenInfo();
        info.width = metrics.widthPixels;
        info.height = metrics.heightPixels;
        info.densityDpi = metrics.densityDpi;
        info.screenOn = screenOn;
        return info;
    }

    public void onScreenOn() {
        setScreenOn(true);
    }

    public void onScreenOff() {
        setScreenOn(false);
    }

    private void setScreenOn(boolean on) {
        if (screenOn == on) {
            return;
        }
        screenOn = on;
        Logger.debug("ScreenController::screen " + (on ? "on" : "off"));
        // While stopped the new state is kept for isScreenOn, but no listener hears of it.
        if (started) {
            for (Listener listener : listeners) {
                listener.onScreenChanged(on);
            }
        }
    }
}
