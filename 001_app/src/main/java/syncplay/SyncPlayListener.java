package syncplay;

/**
 * Hears from SyncPlayManager, on the main thread.
 */
public interface SyncPlayListener {
    /** A sync host is connected, so synchronised play can begin. */
    void onSyncPlayReady();
}
