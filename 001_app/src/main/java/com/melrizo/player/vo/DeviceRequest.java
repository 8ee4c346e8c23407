package com.melrizo.player.vo;

/**
 * The device's registration: its UUID, the server record id and the code shown for pairing.
 */
public class DeviceRequest {
    public String UUID;
    public String _id;
    public String pairingCode;
    public String autoPairingUrl;
    public boolean paired;

    public boolean isPaired() {
        return paired;
    }
}
