package com.melrizo.player.vo;

/**
 * Device information from the Esper MDM, reported to the server.
 */
public class EsperInfo {
    public String esperDeviceId;
    public String serialNumber;
}
