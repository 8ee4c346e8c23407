package serial;

/**
 * Where a port's device sits among the attached USB devices: total devices, index of this one
 * (-1 for none) and its product name (null when it has none).
 */
public class PortInfo {
    public final int total;
    public final int index;
    public final String name;

    public PortInfo(int total, int index, String name) {
        this.total = total;
        this.index = index;
        this.name = name;
    }
}
