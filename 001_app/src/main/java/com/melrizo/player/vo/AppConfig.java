package com.melrizo.player.vo;

/**
 * App-wide settings taken from the device config: version notices, branding and the default
 * worker intervals (seconds) used when the device sets none.
 */
public class AppConfig {
    public String minVersion;
    public String minVersionMsg;
    public String recommendedVersion;
    public String recommendedVersionMsg = "";
    public PowerByMelriZo powerbyMelriZo;
    public int primaryInterval;
    public int secondaryInterval;
    public int configInterval;
}
