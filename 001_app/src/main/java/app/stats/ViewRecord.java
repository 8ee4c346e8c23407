package app.stats;

import android.text.TextUtils;

/**
 * One showing of a content: when it started and ended (epoch ms) and the slide duration it had.
 */
public class ViewRecord {
    public final String id;
    public final long start;
    public final long end;
    public final long durationMs;

    public ViewRecord(String id, long start, long end, long durationMs) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.durationMs = durationMs;
    }

    /** A record of a known content that ended after it started. */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && end > start;
    }
}
