package admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Follows the admin app's local connections to this player. The admin app broadcasts
 * ACTION_ADMIN_CONNECTED or ACTION_ADMIN_DISCONNECTED with the number of admins now connected in
 * EXTRA_COUNT; the listener gets each one on the main thread while registered.
 */
public class AdminConnectionMonitor extends BroadcastReceiver {
    public static final String ACTION_ADMIN_CONNECTED = "com.melrizo.player.ADMIN_CONNECTED";
    public static final String ACTION_ADMIN_DISCONNECTED = "com.melrizo.player.ADMIN_DISCONNECTED";
    public static final String EXTRA_COUNT = "count";

    public interface Listener {
        void onAdminConnected(int count);

        void onAdminDisconnected(int count);
    }

    private final Listener listener;

    public AdminConnectionMonitor(Listener listener) {
        this.listener = listener;
    }

    public void register(Context ctx) {
        IntentFilter filter = new IntentFilter(ACTION_ADMIN_CONNECTED);
        filter.addAction(ACTION_ADMIN_DISCONNECTED);
        // The admin app is another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(this, filter);
        }
    }

    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int count = intent.getIntExtra(EXTRA_COUNT, 0);
        if (ACTION_ADMIN_CONNECTED.equals(intent.getAction())) {
            listener.onAdminConnected(count);
        } else if (ACTION_ADMIN_DISCONNECTED.equals(intent.getAction())) {
            listener.onAdminDisconnected(count);
        }
    }
}
