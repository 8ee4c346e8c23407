package com.melrizo.player.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds content provisioned on the device's storage: a folder path is taken as it is when it
 * exists, else relative to each storage volume (the primary external storage first, then the
 * volumes the app's own external folders live on, for example a USB drive).
 */
public class ProvisioningLookup {
    private final Context context;

    public ProvisioningLookup(Context context) {
        this.context = context;
    }

    /**
     * The existing folder for path, or null.
     */
    public File findFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File direct = new File(path);
        if (direct.isAbsolute() && direct.isDirectory()) {
            return direct;
        }
        for (File root : getStorageRoots()) {
            File folder = new File(root, path);
            if (folder.isDirectory()) {
                return folder;
            }
        }
        return null;
    }

    private List<File> getStorageRoots() {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        for (File dir : context.getExternalFilesDirs(null)) {
            // .../Android/data/<package>/files: the volume's root is four levels up.
            File root = dir;
            for (int i = 0; i < 4 && root != null; i++) {
                root = root.getParentFile();
            }
            if (root != null && !roots.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }
}
