package app.stats;

import snapshot.DeviceSnapshot;

/**
 * What the player reports of its own running: the main screen's start (uptime milliseconds) and
 * the snapshot of what it is doing.
 */
public class PerformanceInfo {
    public long startTime;
    public DeviceSnapshot snapshot;
}
