package com.melrizo.player.vo;

import java.util.List;

/**
 * The feature settings of a device as the server sends them (Device.feature). The three Boolean
 * flags are the ones UpdateDeviceFeature sets; null means the server has not sent them.
 */
public class FeatureRest {
    public boolean lockdown;
    public String lockdownPassword;
    public String externalStoragePath;
    public boolean bluetoothScanner;
    public int bluetoothScannerPreset;
    public int bluetoothScannerMaxBleConnections;
    public Boolean isDisableAutoUpdate;
    public Boolean isDownloadingStatusDisabled;
    public Boolean isDisplayOfflineIndicator;
    public Boolean isOnHold;
    public OptiSoundV2 optisoundV2;

    /**
     * State of the music service: campaign, schedule, and the flash asset and queue it pushes.
     */
    public static class OptiSoundV2 {
        public boolean enabled;
        public String currentCampaignId;
        public String lastUpdateDate;
        public String currentType;
        public String scheduleId;
        public FlashAssetRest flashAsset;
        public List<AssetQueueItemRest> assetQueue;
    }

    /** An overlay to play at once; queuedAt is an ISO-8601 UTC time. */
    public static class FlashAssetRest {
        public String assetId;
        public String AWSS3ID;
        public String bucket;
        public String filename;
        public String queuedAt;
    }

    /** An overlay waiting in the queue; same fields as a flash asset. */
    public static class AssetQueueItemRest extends FlashAssetRest {
    }

    /**
     * One item of a music schedule. An empty playbackMode makes it a bed item (playlistId or
     * assetId); "FLASH" or "QUEUE" makes it an overlay trigger of asset. Times are ISO-8601.
     */
    public static class ScheduleItemEmbed {
        public String _id;
        public String name;
        public String playbackMode;
        public String playlistId;
        public String assetId;
        public String startDate;
        public String endDate;
        public Boolean single;
        public RangeEmbed range;
        public RepeatObject repeatObject;
        public OptiSoundV2Playlist playlist;
        public AssetEmbed asset;
    }

    public static class RangeEmbed {
        public String startDate;
        public String endDate;
    }

    /** rrule is an RFC 5545 rule, e.g. "FREQ=WEEKLY;BYDAY=MO,WE". */
    public static class RepeatObject {
        public String rrule;
    }

    public static class AssetEmbed {
        public String _id;
        public String AWSS3ID;
        public String bucket;
        public String originalFileName;
        public String name;
        public String fileType;
        public Double duration;
    }

    /** A campaign of overlay messages played at an interval (intervalMode, intervalValue). */
    public static class Campaign {
        public List<CampaignItem> items;
        public String intervalMode;
        public int intervalValue;
    }

    public static class CampaignItem {
    }
}
