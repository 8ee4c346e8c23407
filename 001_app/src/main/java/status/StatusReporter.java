package status;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device each running main-screen session has bound, by session id, app-wide. A session adds
 * its device on every bind and removes itself when it goes to the background.
 */
public class StatusReporter {
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public void update(String sessionId, Device device) {
        if (device == null) {
            remove(sessionId);
            return;
        }
        devices.put(sessionId, device);
        Logger.debug("StatusReporter::update " + sessionId + " paired=" + device.isPaired() + " sessions=" + devices.size());
    }

    public void remove(String sessionId) {
        devices.remove(sessionId);
    }
}
