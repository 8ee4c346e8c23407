package syncplay;

import com.melrizo.player.util.synctime.client.Host;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sync.SyncListener;
import app.sync.SyncManager;

/**
 * Synchronised play with the other players on the LAN, for the main-screen sessions of devices
 * set to sync play. While a session syncs, the LAN discovery of SyncManager runs; when it connects
 * a host (the one chosen by address, when there is one), the listeners hear that sync play is
 * ready. A syncing session's play position goes to the sync peers (every host that SyncManager
 * found) as POSITION followed by the position.
 */
public class SyncPlayManager implements SyncListener {
    public static final String POSITION = "player-sync-position ";

    private final SyncManager syncManager;
    private final List<SyncPlayListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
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
        if (sessions.add(sessionId) && sessions.size() == 1) {
            syncManager.addListener(this);
        }
        checkReady();
    }

    public void stopSync(String sessionId) {
        if (sessions.remove(sessionId) && sessions.isEmpty()) {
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
        if (sessions.contains(sessionId)) {
            syncManager.sendToHosts(POSITION + position);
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
        Host host = sessions.isEmpty() ? null : syncManager.getConnectedHost();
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
