package serial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * An open serial port. UsbSerialPort is the one over a USB serial adapter.
 */
public interface SerialPort {

    /** Opens the port of a USB device that the app has permission for. */
    interface Opener {
        SerialPort open(UsbManager manager, UsbDevice device) throws IOException;
    }

    void write(byte[] data) throws IOException;

    /** Reads what has arrived into buffer, waiting up to timeoutMs; returns the count, 0 for none. */
    int read(byte[] buffer, int timeoutMs) throws IOException;

    void close();
}
