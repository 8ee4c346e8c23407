package app.sync;

/**
 * Hears from SyncManager, on the main thread.
 */
public interface SyncListener {
    /** Discovery has started (the first listener was added). */
    void onSyncStarted();

    /**
     * The hosts or the connected host changed. index is the connected host's position in
     * getHosts(), -1 for none; totalHostCount is the number of hosts.
     */
    void onSyncStatusChanged(int index, int totalHostCount);
}
