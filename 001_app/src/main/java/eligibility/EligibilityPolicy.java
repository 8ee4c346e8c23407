package eligibility;

import com.melrizo.player.vo.Device;

/**
 * A device reports beacons only while it is paired and its beacon scanner feature is on.
 */
public class EligibilityPolicy {
    public boolean isEligible(Device device) {
        return device != null && device.isPaired() && device.feature != null && device.feature.bluetoothScanner;
    }
}
