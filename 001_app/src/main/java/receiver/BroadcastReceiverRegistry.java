package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import scheduling.SchedulerProvider;

/**
 * The broadcasts that ask the main screen to reload its content (ACTION_RELOAD) or to refresh its
 * view (ACTION_REFRESH_VIEW), sent by the admin app or over adb. Requests reach the listener on the
 * main thread while registered.
 */
public class BroadcastReceiverRegistry extends BroadcastReceiver {
    public static final String ACTION_RELOAD = "com.melrizo.player.RELOAD";
    public static final String ACTION_REFRESH_VIEW = "com.melrizo.player.REFRESH_VIEW";

    public interface Listener {
        void onReloadRequested();

        void onViewRefreshRequested();
    }

    private final Listener listener;

    public BroadcastReceiverRegistry(SchedulerProvider schedulers, Listener listener) {
        this.listener = listener;
    }

    public void register(Context ctx) {
        IntentFilter filter = new IntentFilter(ACTION_RELOAD);
        filter.addAction(ACTION_REFRESH_VIEW);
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
        if (ACTION_RELOAD.equals(intent.getAction())) {
            listener.onReloadRequested();
        } else if (ACTION_REFRESH_VIEW.equals(intent.getAction())) {
            listener.onViewRefreshRequested();
        }
    }
}
