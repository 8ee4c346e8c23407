package com.melrizo.player.vo;

/**
 * Body of the feature update. Callers set one flag; the others stay null so Gson leaves them out
 * and the server keeps their values.
 */
public class UpdateDeviceFeature {
    public Boolean isDisableAutoUpdate;
    public Boolean isDownloadingStatusDisabled;
    public Boolean isDisplayOfflineIndicator;
}
