/*
 * Turns the system's screen-on and screen-off broadcasts into one boolean callback. register
 * subscribes this receiver to both actions, onReceive maps each broadcast to true or false for the
 * listener, and unregister stops delivery.
 */
package screenstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the system's screen on/off broadcasts to the listener while registered.
 */
public class ScreenStateMonitor extends BroadcastReceiver {

    public interface Listener {
        void onScreenStateChanged(boolean on);
    }

    private final Listener listener;

    public ScreenStateMonitor(Listener listener) {
        this.listener = listener;
    }

    public void register(Context ctx) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ctx.registerReceiver(this, filter);
    }

    /**
     * Must follow register on the same context, because Android throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenStateChanged(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenStateChanged(false);
        }
    }
}
