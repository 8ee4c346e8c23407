package sensor;

import android.content.Context;

import com.melrizo.player.vo.TriggerRule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import serial.Packet;
import serial.PortManager;
import serial.SerialPort;
import serial.UsbSerialPort;

/**
 * The sensor port: each line the sensor sends is a packet.
 */
public class SensorPortManager extends PortManager {

    public interface Listener {
        void onSensorStateChanged(boolean active);

        void onLineSent(String line);

        void onPacketReceived(Packet packet);

        void onRuleTriggered(String event, TriggerRule rule);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public SensorPortManager(Context context) {
        this(context, UsbSerialPort::open);
    }

    public SensorPortManager(Context context, SerialPort.Opener opener) {
        super(context, opener);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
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
    protected void onSent(String text) {
        for (Listener listener : listeners) {
            listener.onLineSent(text);
        }
    }

    @Override
    protected void onReceived(String line) {
        Packet packet = new Packet(line);
        for (Listener listener : listeners) {
            listener.onPacketReceived(packet);
        }
    }
}
