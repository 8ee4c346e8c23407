package app.bluetooth;

/**
 * What is known about one device, from its advertisements (a scan result's extras) or from a GATT
 * interrogation (a result's record). done and complete are set by BltInterrogationService.
 */
public class BltScanRecord {
    public String name;
    public Integer txPower;
    public Integer manufacturerId;
    public Integer appearance;
    public String model;
    public String manufacturerName;
    public long lastSeen;
    public boolean done;
    public boolean complete;

    public String getName() {
        return name;
    }

    /**
     * Fills the fields still unknown here from other; lastSeen keeps the later time.
     */
    public void merge(BltScanRecord other) {
        if (other == null || other == this) {
            return;
        }
        if (name == null || name.isEmpty()) name = other.name;
        if (txPower == null) txPower = other.txPower;
        if (manufacturerId == null) manufacturerId = other.manufacturerId;
        if (appearance == null) appearance = other.appearance;
        if (model == null) model = other.model;
        if (manufacturerName == null) manufacturerName = other.manufacturerName;
        lastSeen = Math.max(lastSeen, other.lastSeen);
    }
}
