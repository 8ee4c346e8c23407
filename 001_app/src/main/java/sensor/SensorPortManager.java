/*
 * Adapts the generic serial port manager to the sensor. Open and close changes reach every
 * listener as onSensorStateChanged, each received line is wrapped in a Packet for every listener,
 * and send hands the text straight to the base write. The base class posts the open, close and
 * line callbacks on the main thread.
 */
package sensor;

import android.content.Context;

import com.melrizo.player.vo.TriggerRule;

import serial.Packet;
import serial.PortManager;
import serial.SerialPort;
import serial.UsbSerialPort;

/**
 * The sensor port: each line the sensor sends is a packet.
 */
public class SensorPortManager extends PortManager<SensorPortManager.Listener> {

    public interface Listener extends PortManager.Listener {
        void onSensorStateChanged(boolean active);

        void onPacketReceived(Packet packet);

        void onRuleTriggered(String event, TriggerRule rule);
    }

    public SensorPortManager(Context context) {
        // Defaults to opening the first CDC-ACM data interface through UsbSerialPort.
        this(context, UsbSerialPort::open);
    }

    public SensorPortManager(Context context, SerialPort.Opener opener) {
        super(context, opener);
    }

    public boolean send(String text, String encoding, String lineEnding, boolean log) {
        return write(text, encoding, lineEnding, log);
    }

    @Override
    protected void onOpenChanged(boolean open) {
        for (Listener listener : listeners) {
            listener.onSensorStateChanged(open);
        }
    }

    @Override
    protected void onReceived(String line) {
        // All listeners of one line get the same Packet, and its data field is final.
        Packet packet = new Packet(line);
        for (Listener listener : listeners) {
            listener.onPacketReceived(packet);
        }
    }
}
