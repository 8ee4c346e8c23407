package storage;

import java.io.File;

/**
 * The folder where downloaded asset files are kept, one file per name.
 */
public class FileStorage {
    private final File directory;

    public FileStorage(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public File getFile(String name) {
        return new File(getDirectory(), name);
    }
}
