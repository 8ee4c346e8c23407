package syncplay;

import com.melrizo.player.util.synctime.client.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sync.SyncListener;
import app.sync.SyncManager;

/**
 * Synchronised play with the other players on the LAN, for the main-screen sessions of devices
 * set to sync play. While a session syncs, the LAN discovery of SyncManager runs; when it connects
 * a host (the one chosen by address, when there is one), the listeners hear that sync play is
 * ready. Each session's play position is kept for the host to follow.
 */
public class SyncPlayManager implements SyncListener {
    private final SyncManager syncManager;
    private final List<SyncPlayListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> positions = new ConcurrentHashMap<>();
    private String hostAddress;
    private boolean ready;

    public SyncPlayManager(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public void addListener(SyncPlayListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncPlayListener listener) {
        listeners.remove(listener);
    }

    /**
     * hostAddress: the chosen host's address, or empty for the one SyncManager connects.
     */
    public void startSync(String sessionId, String hostAddress) {
        this.hostAddress = hostAddress;
        if (positions.putIfAbsent(sessionId, 0) == null && positions.size() == 1) {
            syncManager.addListener(this);
        }
        checkReady();
    }

    public void stopSync(String sessionId) {
        if (positions.remove(sessionId) != null && positions.isEmpty()) {
            syncManager.removeListener(this);
            ready = false;
        }
    }

    public void setHost(Host host) {
        hostAddress = host.address.getHostAddress();
        ready = false;
        checkReady();
    }

    public void setPosition(String sessionId, int position) {
        if (positions.containsKey(sessionId)) {
            positions.put(sessionId, position);
        }
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncStatusChanged(int index, int totalHostCount) {
        checkReady();
    }

    private void checkReady() {
        Host host = positions.isEmpty() ? null : syncManager.getConnectedHost();
        boolean connected = host != null && (hostAddress == null || hostAddress.isEmpty()
                || hostAddress.equals(host.address.getHostAddress()));
        if (connected && !ready) {
            ready = true;
            for (SyncPlayListener listener : listeners) {
                listener.onSyncPlayReady();
            }
        } else if (!connected) {
            ready = false;
        }
    }
}
