package status;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.Device;

/**
 * Told, app-wide, of the device each running main-screen session binds (logged), and of a session
 * that goes to the background.
 */
public class StatusReporter {

    public void update(String sessionId, Device device) {
        if (device != null) {
            Logger.debug("StatusReporter::update " + sessionId + " paired=" + device.isPaired());
        }
    }

    public void remove(String sessionId) {
    }
}
