/*
 * Opens a USB serial adapter by scanning the device's interfaces for the first one with both a
 * bulk IN and a bulk OUT endpoint. It then claims that interface and sends the line settings and
 * control line state as control transfers. The port writes with a blocking bulk transfer on OUT
 * and reads with one on IN, and close releases the claimed interface and closes the connection.
 */
package serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A USB serial adapter of the CDC-ACM class: the interface with a bulk IN and a bulk OUT
 * endpoint carries the data, set to 115200 baud, 8 data bits, no parity, 1 stop bit.
 */
public class UsbSerialPort implements SerialPort {

    /**
     * Limits writes and the two setup control transfers; reads use the timeout their caller
     * passes.
     */
    private static final int TIMEOUT_MS = 1000;

    private final UsbDeviceConnection connection;
    private final UsbInterface dataInterface;
    private final UsbEndpoint in;
    private final UsbEndpoint out;

    private UsbSerialPort(UsbDeviceConnection connection, UsbInterface dataInterface, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.dataInterface = dataInterface;
        this.in = in;
        this.out = out;
    }

    public static SerialPort open(UsbManager manager, UsbDevice device) throws IOException {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint endpoint = intf.getEndpoint(e);
                // Interrupt and control endpoints are skipped, and if an interface has several
                // bulk endpoints in one direction, the last one found is kept.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in == null || out == null) {
                // An interface that lacks either direction is passed over, and the loop tries the
                // next one.
                continue;
            }
            UsbDeviceConnection connection = manager.openDevice(device);
            // Forcing the claim detaches any kernel driver bound to the interface; on failure an
            // opened connection is closed before the throw, so no handle stays open.
            if (connection == null || !connection.claimInterface(intf, true)) {
                if (connection != null) {
                    connection.close();
                }
                throw new IOException("Cannot open " + device.getDeviceName());
            }
            // SET_LINE_CODING 115200 8N1, then SET_CONTROL_LINE_STATE with DTR and RTS on.
            byte[] lineCoding = {0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8};
            connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, TIMEOUT_MS);
            connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, TIMEOUT_MS);
            return new UsbSerialPort(connection, intf, in, out);
        }
        throw new IOException("No serial interface on " + device.getDeviceName());
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (connection.bulkTransfer(out, data, data.length, TIMEOUT_MS) < 0) {
            throw new IOException("Write failed");
        }
    }

    @Override
    public int read(byte[] buffer, int timeoutMs) throws IOException {
        // bulkTransfer returns a negative value on timeout or error, and clamping it to 0 makes
        // both look like no data, so the caller's loop simply reads again.
        return Math.max(connection.bulkTransfer(in, buffer, buffer.length, timeoutMs), 0);
    }

    @Override
    public void close() {
        connection.releaseInterface(dataInterface);
        connection.close();
    }
}
