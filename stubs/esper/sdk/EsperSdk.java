package esper.sdk;

import android.content.Context;

/**
 * Stand-in for the Esper MDM device SDK (the MDM agent on a managed device), which can't be had
 * here. This device is not managed by the MDM: it has no MDM id or serial, what the app pushes
 * goes nowhere, and no config change is ever announced.
 */
public class EsperSdk {
    private static EsperSdk instance;

    public static synchronized EsperSdk getInstance(Context context) {
        if (instance == null) {
            instance = new EsperSdk();
        }
        return instance;
    }

    public boolean isActivated() {
        return false;
    }

    public String getDeviceId() {
        return null;
    }

    public String getSerialNumber() {
        return null;
    }

    public void setDeviceName(String name) {
    }

    public void setStatus(String status, boolean online) {
    }

    public void addConfigListener(Runnable listener) {
    }

    public void removeConfigListener(Runnable listener) {
    }
}
