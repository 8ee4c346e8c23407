package app.torvilix;

import java.util.Map;

/**
 * Takes each closed scan cycle's results, within a session that BeaconController opens when it
 * starts scanning and ends when it stops.
 */
public interface BeaconStore {
    void startSession(int cycleSeconds);

    /** results: the cycle's BltScanResults by address; scanStartMs: the cycle's start time. */
    void flush(long scanStartMs, Map results);

    void endSession();
}
