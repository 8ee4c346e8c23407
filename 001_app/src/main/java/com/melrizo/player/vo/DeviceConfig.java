package com.melrizo.player.vo;

/**
 * The server's player configuration (first element of the device-config list). An empty _id
 * means none was fetched. Durations and intervals are in seconds.
 */
public class DeviceConfig {
    public String _id;
    public int slideDuration;
    public int apiTimeout;
    public long backgroundMusicAppPollingInterval;
    public long backgroundMusicAppEnsurePollingInterval;
    public String minVersion;
    public String minVersionMsg;
    public String recommendedVersion;
    public String recommendedVersionMsg;
    public PowerByMelriZo powerbyMelriZo;
    public int primaryInterval;
    public int secondaryInterval;
    public int configInterval;

    public String getId() {
        return _id;
    }

    public int getSlideDuration() {
        return slideDuration;
    }

    public int getApiTimeout() {
        return apiTimeout;
    }

    /** A missing recommendedVersionMsg becomes "", which means "no recommendation". */
    public AppConfig convertToAppConfig() {
        AppConfig config = new AppConfig();
        config.minVersion = minVersion;
        config.minVersionMsg = minVersionMsg;
        config.recommendedVersion = recommendedVersion;
        config.recommendedVersionMsg = recommendedVersionMsg != null ? recommendedVersionMsg : "";
        config.powerbyMelriZo = powerbyMelriZo;
        config.primaryInterval = primaryInterval;
        config.secondaryInterval = secondaryInterval;
        config.configInterval = configInterval;
        return config;
    }
}
