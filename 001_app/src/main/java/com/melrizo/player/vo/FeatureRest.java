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
    public BackgroundMusic backgroundMusic;
    public OptiSoundV2 optisoundV2;

    /**
     * A background-music bed: the station asset (assetId) and how it plays. volume is 0-100 (null:
     * 100); synced beds follow the wall clock from syncStartDate (ISO-8601; null: the epoch);
     * streamOnly plays from the network without downloading; fadeIn/fadeOut crossfade streams.
     * Alone (Device.feature.backgroundMusic) it is a legacy station.
     */
    public static class BackgroundMusic {
        public boolean enabled;
        public String assetId;
        public boolean synced;
        public String syncStartDate;
        public Integer volume;
        public boolean fadeIn;
        public boolean fadeOut;
        public Boolean streamOnly;
        public boolean playDuringVideo;
        public boolean shuffle;
    }

    /**
     * State of the music service: the bed (a station, or a schedule when currentType is
     * "schedule"), campaign, and the flash asset and queue it pushes. playlist mirrors the
     * station's playlist into the record.
     */
    public static class OptiSoundV2 extends BackgroundMusic {
        public String stationId;
        public String stationName;
        public String scheduleVersion;
        public String timezone;
        public String massiveMusicUserId;
        public OptiSoundV2Playlist playlist;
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

    /**
     * A campaign of overlay messages played while the bed plays: every intervalValue bed tracks
     * (intervalMode "TRACKS") or minutes (any other mode). playbackMode "FLASH" flashes the first
     * message and queues the rest; otherwise all are queued, ahead of others when priority.
     */
    public static class Campaign {
        public List<CampaignItem> items;
        public String intervalMode;
        public int intervalValue;
        public String playbackMode;
        public boolean priority;
    }

    /** A message of a campaign; the fields of an overlay asset (duration in seconds). */
    public static class CampaignItem {
        public String assetId;
        public String AWSS3ID;
        public String bucket;
        public String filename;
        public Double duration;
        public String fileType;
    }
}
