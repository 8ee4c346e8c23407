package com.melrizo.player.util;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import serial.PortManager;
import serial.SerialPort;
import serial.UsbSerialPort;

/**
 * The external COM port: commands typed by the user go out, the lines that come back are
 * reported.
 */
public class ExternalPortManager extends PortManager {

    public interface Listener {
        void onExternalStateChanged(boolean active);

        void onLineSent(String line);

        void onLineReceived(String line);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ExternalPortManager(Context context) {
        this(context, UsbSerialPort::open);
    }

    public ExternalPortManager(Context context, SerialPort.Opener opener) {
        super(context, opener);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean sendCommand(String text, String encoding, String lineEnding, boolean log) {
        return write(text, encoding, lineEnding, log);
    }

    @Override
    protected void onOpenChanged(boolean open) {
        for (Listener listener : listeners) {
            listener.onExternalStateChanged(open);
        }
    }

    @Override
    protected void onSent(String text) {
        for (Listener listener : listeners) {
            listener.onLineSent(text);
        }
    }

    @Override
    protected void onReceived(String line) {
        for (Listener listener : listeners) {
            listener.onLineReceived(line);
        }
    }
}
