package core;

import com.melrizo.player.util.Logger;

/**
 * The app's usage events. Each event goes to the log with the properties set so far (device id,
 * launch reason, last connection status).
 */
public class Analytics {
    private String deviceId;
    private String launchReason;
    private String status;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLaunchReason(String launchReason) {
        this.launchReason = launchReason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void logEvent(String event) {
        Logger.debug("Analytics " + event + " device=" + deviceId + " launch=" + launchReason + " status=" + status);
    }

    public void onOffline() {
        setStatus("offline");
        logEvent("offline");
    }
}
