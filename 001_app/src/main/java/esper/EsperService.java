package esper;

import android.content.Context;

import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.vo.Device;

import esper.sdk.EsperSdk;
import repository.DeviceStore;

/**
 * Keeps the Esper MDM informed of what the player is doing: the device's name, the screen's state
 * (as the overlay controller names it) and whether the player is online. Nothing is pushed after
 * stop until the next update or restart, or on a device the MDM does not manage.
 */
public class EsperService {
    private final EsperSdk sdk;
    private final DeviceStore deviceStore;
    private boolean running;
    private Device device;
    private String state;
    private boolean online;

    public EsperService(Context context, DeviceStore deviceStore) {
        this.sdk = EsperSdk.getInstance(context);
        this.deviceStore = deviceStore;
        this.online = AddressFormatter.isConnected();
    }

    public void update(Device device, String state) {
        this.device = device;
        this.state = state;
        running = true;
        push();
    }

    /**
     * Pushes again from the stored device, as after a reload of the app.
     */
    public void restart() {
        device = deviceStore.getDevice();
        running = true;
        push();
    }

    public void onNetworkChanged(boolean connected) {
        online = connected;
        push();
    }

    public void stop() {
        running = false;
    }

    private void push() {
        if (!running || !sdk.isActivated()) {
            return;
        }
        if (device != null) {
            sdk.setDeviceName(device.deviceName);
        }
        sdk.setStatus(state, online);
    }
}
