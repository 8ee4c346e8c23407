package serial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The attached USB devices, in the order of their device names.
 */
public final class UsbDevices {

    private UsbDevices() {
    }

    public static List<UsbDevice> list(UsbManager manager) {
        List<UsbDevice> devices = manager != null ? new ArrayList<>(manager.getDeviceList().values()) : new ArrayList<>();
        devices.sort(Comparator.comparing(UsbDevice::getDeviceName));
        return devices;
    }

    /** The first attached device, or null when none is. */
    public static UsbDevice find(UsbManager manager) {
        List<UsbDevice> devices = list(manager);
        return devices.isEmpty() ? null : devices.get(0);
    }
}
