package com.melrizo.player.vo;

/**
 * Body of the auto-pair request: the device's UUID (cpuid) and the preset pairing code.
 */
public class AutoPairData {
    public String cpuid;
    public String autoPairingCode;

    public static AutoPairData generate(String uuid, String code) {
        AutoPairData data = new AutoPairData();
        data.cpuid = uuid;
        data.autoPairingCode = code;
        return data;
    }
}
