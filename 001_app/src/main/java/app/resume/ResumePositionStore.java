package app.resume;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each content stopped (ms), kept across restarts, keyed by content id.
 */
public class ResumePositionStore {
    private final SharedPreferences prefs;

    public ResumePositionStore(Context context) {
        this.prefs = context.getSharedPreferences("resume_positions", Context.MODE_PRIVATE);
    }

    public void savePosition(String id, Long position) {
        prefs.edit().putLong(id, position).apply();
    }

    /** The saved position, or null when none is saved. */
    public Long getPosition(String id) {
        return prefs.contains(id) ? prefs.getLong(id, 0) : null;
    }
}
