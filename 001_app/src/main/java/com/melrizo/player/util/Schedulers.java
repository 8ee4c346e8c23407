package com.melrizo.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static access to the io and main-thread schedulers, and, as an instance, the monitor of the
 * Wi-Fi state: listeners get each change as (previous state, new state), with the
 * WifiManager.WIFI_STATE_* values (1 disabled, 3 enabled). The broadcast receiver is registered
 * while there is at least one listener; callbacks come on the main thread.
 */
public class Schedulers {

    public interface Listener {
        void onStateChanged(int oldState, int newState);
    }

    public static Scheduler io() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int oldState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            for (Listener listener : listeners) {
                listener.onStateChanged(oldState, newState);
            }
        }
    };

    public Schedulers(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }
}
