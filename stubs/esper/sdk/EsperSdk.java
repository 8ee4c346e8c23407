package esper.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Esper MDM device SDK (the MDM agent on a managed device), which can't be had
 * here. It holds in memory what the agent would hold: whether the device is managed, its MDM id
 * and serial, and what the app pushed (name, status, online). Tests and the start command make
 * the device managed with {@link #activate}; config changes are announced with
 * {@link #notifyConfigChanged}.
 */
public class EsperSdk {
    private static EsperSdk instance;

    private final List<Runnable> configListeners = new CopyOnWriteArrayList<>();
    private String deviceId;
    private String serialNumber;
    private String deviceName;
    private String status;
    private boolean online;

    public static synchronized EsperSdk getInstance(Context context) {
        if (instance == null) {
            instance = new EsperSdk();
        }
        return instance;
    }

    public synchronized void activate(String deviceId, String serialNumber) {
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;
    }

    public synchronized boolean isActivated() {
        return deviceId != null;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getSerialNumber() {
        return serialNumber;
    }

    public synchronized void setDeviceName(String name) {
        this.deviceName = name;
    }

    public synchronized String getDeviceName() {
        return deviceName;
    }

    public synchronized void setStatus(String status, boolean online) {
        this.status = status;
        this.online = online;
    }

    public void addConfigListener(Runnable listener) {
        configListeners.add(listener);
    }

    public void removeConfigListener(Runnable listener) {
        configListeners.remove(listener);
    }

    public void notifyConfigChanged() {
        for (Runnable listener : configListeners) {
            listener.run();
        }
    }
}
