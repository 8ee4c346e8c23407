package com.melrizo.player.util.youtube;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers how native playback of each video went. A video blocked by YouTube is not tried
 * natively again for BLOCK_MILLIS, nor one that failed MAX_FAILURES times in a row until it
 * plays once.
 */
public class YoutubeTracker {
    static final long BLOCK_MILLIS = 6 * 60 * 60 * 1000L;
    static final int MAX_FAILURES = 3;

    private final Map<String, Long> blockedAt = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    public synchronized void markBlocked(String id, long nowMs) {
        blockedAt.put(id, nowMs);
    }

    public synchronized void markFailed(String id) {
        Integer count = failures.get(id);
        failures.put(id, count == null ? 1 : count + 1);
    }

    public synchronized void markPlayed(String id) {
        failures.remove(id);
        blockedAt.remove(id);
    }

    /** Whether native playback of the video should be skipped now. */
    public synchronized boolean isAvoided(String id, long nowMs) {
        Long blocked = blockedAt.get(id);
        if (blocked != null && nowMs - blocked < BLOCK_MILLIS) {
            return true;
        }
        Integer count = failures.get(id);
        return count != null && count >= MAX_FAILURES;
    }
}
