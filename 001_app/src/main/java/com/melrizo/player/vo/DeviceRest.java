package com.melrizo.player.vo;

import com.google.gson.Gson;

/**
 * The device record as the server sends it: the device itself plus its registration (cpuid is
 * the device's UUID).
 */
public class DeviceRest extends Device {
    public String cpuid;
    public String pairingCode;
    public String autoPairingUrl;

    public boolean isAssigned() {
        return isAssignment();
    }

    public DeviceRequest convertToDeviceRequest() {
        DeviceRequest request = new DeviceRequest();
        request.UUID = cpuid;
        request._id = _id;
        request.pairingCode = pairingCode;
        request.autoPairingUrl = autoPairingUrl;
        request.paired = paired;
        return request;
    }

    /** A plain Device with every device field of this record. */
    public Device convertToDevice() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(this), Device.class);
    }
}
