package serial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.melrizo.player.util.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A serial port on the attached USB device: opens it, sends text and reads what comes back line
 * by line (CR or LF ends a line). Subclasses tell their listeners, always on the main thread.
 */
public abstract class PortManager<L extends PortManager.Listener> {

    /** What every port's listener hears; each port's own Listener adds the rest. */
    public interface Listener {
        void onLineSent(String line);
    }

    protected final List<L> listeners = new CopyOnWriteArrayList<>();

    private final Context context;
    private final SerialPort.Opener opener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SerialPort port;

    protected PortManager(Context context, SerialPort.Opener opener) {
        this.context = context.getApplicationContext();
        this.opener = opener;
    }

    public void addListener(L listener) {
        listeners.add(listener);
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    /** The port changed between open and closed. */
    protected abstract void onOpenChanged(boolean open);

    /** The text was sent. */
    private void onSent(String text) {
        for (L listener : listeners) {
            listener.onLineSent(text);
        }
    }

    /** A line arrived. */
    protected abstract void onReceived(String line);

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public boolean isPresent() {
        return UsbDevices.find(usbManager()) != null;
    }

    public boolean isOpen() {
        return port != null;
    }

    /** The device name of the port's USB device, or null when none is attached. */
    public String getPortName() {
        UsbDevice device = UsbDevices.find(usbManager());
        return device != null ? device.getDeviceName() : null;
    }

    /** null when no device is attached. */
    public PortInfo getPortInfo() {
        List<UsbDevice> devices = UsbDevices.list(usbManager());
        if (devices.isEmpty()) {
            return null;
        }
        UsbDevice device = devices.get(0);
        return new PortInfo(devices.size(), isOpen() ? 0 : -1, device.getProductName());
    }

    /**
     * Opens the port of the attached device, which the app must have USB permission for. Does
     * nothing when it is open already or no device is attached.
     */
    public synchronized void connect() {
        UsbManager manager = usbManager();
        UsbDevice device = UsbDevices.find(manager);
        if (port != null || device == null || !manager.hasPermission(device)) {
            return;
        }
        try {
            SerialPort opened = opener.open(manager, device);
            port = opened;
            new Thread(() -> readLoop(opened), "PortManager").start();
            mainHandler.post(() -> onOpenChanged(true));
        } catch (IOException e) {
            Logger.error("PortManager::connect " + e);
        }
    }

    /**
     * Sends text as ASCII ("ascii") or as hex digit pairs (any other encoding, e.g. "48 49"),
     * followed by lineEnding (none when null). log tells the listeners of the sent text. False
     * when the port is closed, the hex text is not hex or the write fails.
     */
    protected boolean write(String text, String encoding, String lineEnding, boolean log) {
        SerialPort open = port;
        if (open == null) {
            return false;
        }
        try {
            byte[] body = "ascii".equals(encoding) ? text.getBytes(StandardCharsets.US_ASCII) : parseHex(text);
            byte[] end = lineEnding != null ? lineEnding.getBytes(StandardCharsets.US_ASCII) : new byte[0];
            byte[] data = new byte[body.length + end.length];
            System.arraycopy(body, 0, data, 0, body.length);
            System.arraycopy(end, 0, data, body.length, end.length);
            open.write(data);
        } catch (IOException | IllegalArgumentException e) {
            Logger.error("PortManager::write " + e);
            return false;
        }
        if (log) {
            mainHandler.post(() -> onSent(text));
        }
        return true;
    }

    private static byte[] parseHex(String text) {
        String digits = text.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + text);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private void readLoop(SerialPort open) {
        byte[] buffer = new byte[512];
        StringBuilder line = new StringBuilder();
        try {
            while (port == open) {
                int count = open.read(buffer, 200);
                for (int i = 0; i < count; i++) {
                    char c = (char) (buffer[i] & 0xff);
                    if (c == '\r' || c == '\n') {
                        if (line.length() > 0) {
                            String received = line.toString();
                            mainHandler.post(() -> onReceived(received));
                            line.setLength(0);
                        }
                    } else {
                        line.append(c);
                    }
                }
            }
        } catch (IOException e) {
            Logger.error("PortManager::read " + e);
            synchronized (this) {
                port = null;
            }
            open.close();
            mainHandler.post(() -> onOpenChanged(false));
        }
    }
}
