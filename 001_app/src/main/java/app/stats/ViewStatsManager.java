package app.stats;

import com.google.gson.Gson;
import com.melrizo.player.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Keeps the view records of the shown contents, one JSON line each, in a file of the app.
 */
public class ViewStatsManager {
    private final File file;
    private final Gson gson = new Gson();

    public ViewStatsManager(File file) {
        this.file = file;
    }

    /** Records are kept when the app gave a file for them. */
    public boolean isEnabled() {
        return file != null;
    }

    public synchronized void record(ViewRecord record) {
        try (Writer out = new FileWriter(file, true)) {
            out.write(gson.toJson(record));
            out.write('\n');
        } catch (Exception e) {
            Logger.error("ViewStatsManager::record failed " + e);
        }
    }
}
