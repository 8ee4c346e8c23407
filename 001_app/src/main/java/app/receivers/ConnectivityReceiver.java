/*
 * Turns connectivity broadcasts into one debounced callback on the main thread. onReceive pushes a
 * marker into a PublishSubject. register subscribes to it with a 2-second debounce, so a burst of
 * broadcasts produces a single callback after 2 seconds of quiet, and then registers for
 * CONNECTIVITY_ACTION. The listener gets the state from AddressFormatter.isConnected() at callback
 * time. unregister disposes the subscription before unregistering, so a debounced event still
 * pending is dropped.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melrizo.player.util.AddressFormatter;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import scheduling.SchedulerProvider;

public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectionListener {
        void onNetworkChanged(boolean isConnected);
    }

    private final SchedulerProvider schedulers;
    private final ConnectionListener listener;
    private final PublishSubject<Boolean> connectionSubject = PublishSubject.create();
    private Disposable connectionDisposable;

    public ConnectivityReceiver(SchedulerProvider schedulers, ConnectionListener listener) {
        this.schedulers = schedulers;
        this.listener = listener;
    }

    // The emitted value is ignored; the current connection state is queried instead.
    private void onConnectivityChanged(Boolean isConnected) {
        listener.onNetworkChanged(AddressFormatter.isConnected());
    }

    public void register(Context ctx) {
        // Any earlier subscription is disposed first, so calling register again leaves a single
        // subscription and the listener is called once per debounced burst.
        if (connectionDisposable != null) connectionDisposable.dispose();
        connectionDisposable = connectionSubject
                .debounce(2, TimeUnit.SECONDS)
                .observeOn(schedulers.mainThread())
                .subscribe(this::onConnectivityChanged);
        ctx.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context ctx) {
        if (connectionDisposable != null) {
            connectionDisposable.dispose();
            connectionDisposable = null;
        }
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connectionSubject.onNext(true);
    }
}
