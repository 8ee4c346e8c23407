package playback;

import android.content.Context;

import com.melrizo.player.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Readies a video file for SurfaceView playback. A surface starts decoding at once, so the
 * beginning of the file is read ahead into the page cache to avoid a stall on the first frames.
 */
public final class SurfaceVideoSupport {
    private static final int READ_AHEAD_BYTES = 4 * 1024 * 1024;

    private SurfaceVideoSupport() {
    }

    public static void prepare(Context context, File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        int total = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (total < READ_AHEAD_BYTES && (n = in.read(buffer)) > 0) {
                total += n;
            }
        } catch (Exception e) {
            Logger.error("SurfaceVideoSupport::prepare " + file.getName() + " " + e);
        }
    }
}
