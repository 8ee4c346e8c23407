/*
 * Adapts the shared PortManager to the external COM port: sendCommand passes straight to
 * PortManager.write, and open-state changes and received lines are forwarded to every registered
 * Listener in turn.
 */
package com.melrizo.player.util;

import android.content.Context;

import serial.PortManager;
import serial.SerialPort;
import serial.UsbSerialPort;

/**
 * The external COM port: commands typed by the user go out, the lines that come back are
 * reported.
 */
public class ExternalPortManager extends PortManager<ExternalPortManager.Listener> {

    public interface Listener extends PortManager.Listener {
        void onExternalStateChanged(boolean active);

        void onLineReceived(String line);
    }

    public ExternalPortManager(Context context) {
        // By default the port is opened as a USB serial port; the second constructor takes any
        // other opener.
        this(context, UsbSerialPort::open);
    }

    public ExternalPortManager(Context context, SerialPort.Opener opener) {
        super(context, opener);
    }

    /**
     * Returns write's result; ComController turns a false into RESPONSE_ERROR.
     */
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
    protected void onReceived(String line) {
        for (Listener listener : listeners) {
            listener.onLineReceived(line);
        }
    }
}
