package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import scheduling.SchedulerProvider;

/**
 * The broadcasts that ask the main screen to reload its content (ACTION_RELOAD) or to refresh its
 * view (ACTION_REFRESH_VIEW), sent by the admin app or over adb. Requests reach the listener on the
 * main-thread scheduler while registered.
 */
public class BroadcastReceiverRegistry extends BroadcastReceiver {
    public static final String ACTION_RELOAD = "com.melrizo.player.RELOAD";
    public static final String ACTION_REFRESH_VIEW = "com.melrizo.player.REFRESH_VIEW";

    public interface Listener {
        void onReloadRequested();

        void onViewRefreshRequested();
    }

    private final SchedulerProvider schedulers;
    private final Listener listener;
    private final PublishSubject<String> requests = PublishSubject.create();
    private Disposable requestDisposable;

    public BroadcastReceiverRegistry(SchedulerProvider schedulers, Listener listener) {
        this.schedulers = schedulers;
        this.listener = listener;
    }

    private void onRequest(String action) {
        if (ACTION_RELOAD.equals(action)) {
            listener.onReloadRequested();
        } else {
            listener.onViewRefreshRequested();
        }
    }

    public void register(Context ctx) {
        if (requestDisposable != null) requestDisposable.dispose();
        requestDisposable = requests
                .observeOn(schedulers.mainThread())
                .subscribe(this::onRequest);
        IntentFilter filter = new IntentFilter(ACTION_RELOAD);
        filter.addAction(ACTION_REFRESH_VIEW);
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(this, filter);
        }
    }

    public void unregister(Context ctx) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            requests.onNext(intent.getAction());
        }
    }
}
