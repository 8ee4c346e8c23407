package serial;

/**
 * One message received from the sensor port.
 */
public class Packet {
    public final String data;

    public Packet(String data) {
        this.data = data;
    }
}
