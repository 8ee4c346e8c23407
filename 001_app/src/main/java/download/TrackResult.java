package download;

import java.io.File;

/**
 * The outcome of fetching one track: the local file (null when there is none), whether the
 * attempt failed and may be retried, and whether the track is not complete on the device.
 */
public class TrackResult {
    public final File file;
    private final boolean failed;
    private final boolean incomplete;

    TrackResult(File file, boolean failed, boolean incomplete) {
        this.file = file;
        this.failed = failed;
        this.incomplete = incomplete;
    }

    static TrackResult done(File file) {
        return new TrackResult(file, false, false);
    }

    /** A failed attempt: nothing is on the device yet. */
    static TrackResult failed() {
        return new TrackResult(null, true, true);
    }

    /** Stopped before the end (the playlist build was cancelled). */
    static TrackResult interrupted() {
        return new TrackResult(null, false, true);
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isIncomplete() {
        return incomplete;
    }
}
