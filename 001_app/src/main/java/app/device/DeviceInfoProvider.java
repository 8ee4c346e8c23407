package app.device;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.melrizo.player.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import common.PrefsUtil;

/**
 * Device info that provisioning leaves in the root of the external storage (INFO_FILE, a JSON
 * object with the DeviceInfo field names, beside the auto-pair file), and the asset domain kept
 * in the app's preferences.
 */
public class DeviceInfoProvider {
    static final String INFO_FILE = "deviceinfo.json";
    private static final String KEY_DOMAIN = "domain";

    private final Context context;
    private final Gson gson = new Gson();

    public DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null when there is no readable info file. */
    public DeviceInfo getDeviceInfo() {
        File file = new File(Environment.getExternalStorageDirectory(), INFO_FILE);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return gson.fromJson(reader, DeviceInfo.class);
        } catch (Exception e) {
            Logger.error("DeviceInfoProvider::getDeviceInfo " + e);
            return null;
        }
    }

    /** The stored asset domain, "" when none is stored. */
    public String getDomain() {
        return PrefsUtil.getPreferences(context).getString(KEY_DOMAIN, "");
    }
}
