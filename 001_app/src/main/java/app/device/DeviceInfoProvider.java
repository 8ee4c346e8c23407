package app.device;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.melrizo.player.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Collections;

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

    /**
     * Null when there is no readable info file. A file without a MAC address gets the one of the
     * device's network interface.
     */
    public DeviceInfo getDeviceInfo() {
        File file = new File(Environment.getExternalStorageDirectory(), INFO_FILE);
        if (!file.isFile()) {
            return null;
        }
        DeviceInfo info;
        try (Reader reader = new FileReader(file)) {
            info = gson.fromJson(reader, DeviceInfo.class);
        } catch (Exception e) {
            Logger.error("DeviceInfoProvider::getDeviceInfo " + e);
            return null;
        }
        if (info != null && info.macAddress == null) {
            info.macAddress = readMacAddress();
        }
        return info;
    }

    /** The stored asset domain, "" when none is stored. */
    public String getDomain() {
        return PrefsUtil.getPreferences(context).getString(KEY_DOMAIN, "");
    }

    /** The first interface with a hardware address, as aa:bb:cc:dd:ee:ff; null when none is readable. */
    private static String readMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length != 6) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.error("DeviceInfoProvider::readMacAddress " + e);
        }
        return null;
    }
}
