package com.melrizo.player.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device UUID, kept in its own preferences file so that clearing the settings or the data
 * keeps the device's identity, and the auto-pair code that provisioning leaves on the device.
 */
public final class DeviceIdStore {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_UUID = "uuid";
    /** Text file in the root of the external storage holding the auto-pair code. */
    static final String AUTO_PAIR_FILE = "autopair.txt";

    private DeviceIdStore() {
    }

    /**
     * The trimmed content of the auto-pair file, or "" when there is none (the device then
     * registers directly).
     */
    public static String getAutoPairCode() {
        File file = new File(Environment.getExternalStorageDirectory(), AUTO_PAIR_FILE);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Logger.error("DeviceIdStore::getAutoPairCode " + e);
            return "";
        }
    }

    public static String readUuid(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_UUID, null);
    }

    public static void writeUuid(Context context, String uuid) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply();
    }
}
