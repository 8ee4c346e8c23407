package app.device;

/**
 * What provisioning tells about the device: its MAC address and where its files are served from
 * (domain and bucket of the assets, bucket of the sounds).
 */
public class DeviceInfo {
    public String macAddress;
    public String domain;
    public String bucket;
    public String soundBucket;
}
