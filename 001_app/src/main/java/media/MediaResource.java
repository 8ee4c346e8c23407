package media;

import java.io.File;
import java.io.Serializable;

/**
 * A media file on this device and what kind of media it is.
 */
public class MediaResource implements Serializable {
    public static final int KIND_IMAGE = 0;
    public static final int KIND_VIDEO = 1;
    public static final int KIND_DOCUMENT = 2;

    public final int kind;
    public final File file;

    public MediaResource(int kind, File file) {
        this.kind = kind;
        this.file = file;
    }
}
