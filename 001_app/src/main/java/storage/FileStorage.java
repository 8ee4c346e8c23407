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

    public File getFile(String name) {
        directory.mkdirs();
        return new File(directory, name);
    }
}
