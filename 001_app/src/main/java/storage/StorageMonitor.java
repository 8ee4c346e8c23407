package storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melrizo.player.vo.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the player's storage directories: external ones first (the device's external storage
 * path when the device turns it on, then the app's folders on removable volumes), the internal
 * one last. A volume mounted or removed rescans them and tells the listeners, on the main thread.
 */
public class StorageMonitor {

    public interface StorageListener {
        /** changed: the list of directories differs from the one before the event. */
        void onStorageChanged(boolean changed);
    }

    private final Context context;
    private final List<StorageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile List<File> dirs = new ArrayList<>();
    private volatile String devicePath;

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<File> before = dirs;
            refresh();
            boolean changed = !before.equals(dirs);
            for (StorageListener listener : listeners) {
                listener.onStorageChanged(changed);
            }
        }
    };

    public StorageMonitor(Context context) {
        this.context = context.getApplicationContext();
        refresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        this.context.registerReceiver(mediaReceiver, filter);
    }

    public void addListener(StorageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StorageListener listener) {
        listeners.remove(listener);
    }

    /** Takes the external storage path of the device (when it turns external storage on). */
    public void setDevice(Device device) {
        devicePath = device != null && device.externalStorage && device.feature != null
                ? device.feature.externalStoragePath : null;
        refresh();
    }

    /** Rescans the directories; listeners are not called. */
    public void refresh() {
        List<File> found = new ArrayList<>();
        if (!TextUtils.isEmpty(devicePath) && new File(devicePath).isDirectory()) {
            found.add(new File(devicePath));
        }
        File[] appDirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary (built-in) volume; the others are removable.
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null) {
                found.add(appDirs[i]);
            }
        }
        File primary = appDirs.length > 0 && appDirs[0] != null ? appDirs[0] : context.getFilesDir();
        found.add(primary);
        dirs = found;
    }

    /** The directories, external first and the internal one last. */
    public List<File> getStorageDirs() {
        return new ArrayList<>(dirs);
    }

    /** The file of that name in the first directory that holds it, or null. */
    public File getFile(String name) {
        for (File dir : dirs) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
