package snapshot;

import com.melrizo.player.vo.Device;

/**
 * What the main screen is doing, for diagnostics: the bound device, the polling worker's state and
 * details, and the overlay's details.
 */
public class DeviceSnapshot {
    public Device device;
    public String workerState;
    public String workerInfo;
    public String overlayInfo;
}
