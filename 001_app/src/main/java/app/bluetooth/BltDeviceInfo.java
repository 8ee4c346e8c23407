/*
 * Carries what a beacon report says about one device; BltScanResult.getDeviceInfo fills it,
 * leaving unknown names and numbers null.
 */
package app.bluetooth;

/**
 * One discovered device as a beacon report describes it (BeaconPayloadBuilder).
 */
public class BltDeviceInfo {
    public String name;
    public String macAddress;
    public String bluetoothType;
    public String deviceType;
    public Integer signalStrength;
    public Integer txPower;
    public String model;
    public Integer manufacturerId;
    public String manufacturerName;
    public Integer appearance;
    public boolean connectable;
    public boolean interrogated;
    public boolean interrogationSucceeded;
}
