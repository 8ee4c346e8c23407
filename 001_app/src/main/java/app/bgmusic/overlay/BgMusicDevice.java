/*
 * Builds an immutable bed description from a Device record. fromDevice tries the optisoundV2
 * feature first and falls back to the legacy backgroundMusic feature. sameSettings then compares
 * two descriptions to decide whether an already built playlist can be kept. Every field is a
 * public final set once by the single constructor.
 */
package app.bgmusic.overlay;

import android.text.TextUtils;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import java.util.Objects;

/**
 * A device's background-music bed, normalised from its record: a station (assetId) or, for type
 * "schedule", a schedule (scheduleId) whose items name the station playlists.
 */
public class BgMusicDevice {
    public final boolean playDuringVideo;
    public final String assetId;
    public final boolean synced;
    public final int volume;
    public final boolean fadeIn;
    public final boolean fadeOut;
    /**
     * Boxed, but the constructor takes a primitive boolean, so this field is never null on an
     * instance.
     */
    public final Boolean streamOnly;
    /**
     * True only for beds built from optisoundV2; legacy beds get false and null for every v2-only
     * field.
     */
    public final boolean isV2;
    /**
     * Holds "schedule" or "station"; any other currentType, including null, is stored as
     * "station".
     */
    public final String type;
    public final String scheduleId;
    public final String timezone;
    public final String stationId;
    public final String stationName;
    public final String accountId;
    public final String massiveMusicUserId;
    public final String scheduleVersion;
    public final boolean shuffle;
    public final OptiSoundV2Playlist embeddedPlaylist;
    public final String syncStartDate;

    public BgMusicDevice(boolean playDuringVideo, String assetId, boolean synced, int volume, boolean fadeIn,
            boolean fadeOut, boolean streamOnly, boolean isV2, String type, String scheduleId, String timezone,
            String stationId, String stationName, String accountId, String massiveMusicUserId,
            String scheduleVersion, boolean shuffle, OptiSoundV2Playlist embeddedPlaylist, String syncStartDate) {
        this.playDuringVideo = playDuringVideo;
        this.assetId = assetId;
        this.synced = synced;
        this.volume = volume;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.streamOnly = streamOnly;
        this.isV2 = isV2;
        this.type = type;
        this.scheduleId = scheduleId;
        this.timezone = timezone;
        this.stationId = stationId;
        this.stationName = stationName;
        this.accountId = accountId;
        this.massiveMusicUserId = massiveMusicUserId;
        this.scheduleVersion = scheduleVersion;
        this.shuffle = shuffle;
        this.embeddedPlaylist = embeddedPlaylist;
        this.syncStartDate = syncStartDate;
    }

    /**
     * The bed of an enabled music service (optisoundV2), else of an enabled legacy station
     * (backgroundMusic). Null when there is none, while the device is on hold or while its
     * operating schedule is off (opsScheduleOn false): overlays may still play then.
     */
    public static BgMusicDevice fromDevice(Device device, boolean opsScheduleOn) {
        // A null device is handled like a device without features.
        FeatureRest feature = device != null ? device.feature : null;
        // isOnHold is a Boolean, so a null value counts as not on hold.
        if (feature == null || !opsScheduleOn || Boolean.TRUE.equals(feature.isOnHold)) {
            return null;
        }
        FeatureRest.OptiSoundV2 v2 = feature.optisoundV2;
        // An enabled v2 feature takes precedence; a disabled or absent one lets the legacy feature
        // decide.
        if (v2 != null && v2.enabled) {
            boolean schedule = "schedule".equals(v2.currentType);
            // Only a station needs an assetId. An enabled v2 station without one returns null
            // here, and the legacy feature is not consulted.
            if (!schedule && TextUtils.isEmpty(v2.assetId)) {
                return null;
            }
            return new BgMusicDevice(v2.playDuringVideo, v2.assetId, v2.synced, volumeOf(v2), v2.fadeIn, v2.fadeOut,
                    Boolean.TRUE.equals(v2.streamOnly), true, schedule ? "schedule" : "station",
                    schedule ? v2.scheduleId : null, v2.timezone, v2.stationId, v2.stationName, device.accountId,
                    v2.massiveMusicUserId, v2.scheduleVersion, v2.shuffle, v2.playlist, v2.syncStartDate);
        }
        FeatureRest.BackgroundMusic bm = feature.backgroundMusic;
        if (bm == null || !bm.enabled || TextUtils.isEmpty(bm.assetId)) {
            return null;
        }
        return new BgMusicDevice(bm.playDuringVideo, bm.assetId, bm.synced, volumeOf(bm), bm.fadeIn, bm.fadeOut,
                Boolean.TRUE.equals(bm.streamOnly), false, "station", null, null, null, null, device.accountId,
                null, null, bm.shuffle, null, bm.syncStartDate);
    }

    /**
     * Also called with the v2 feature, which therefore must be a BackgroundMusic. A null volume
     * becomes 100, which LocalBedPlayer turns into a player volume of 1.0f.
     */
    private static int volumeOf(FeatureRest.BackgroundMusic bm) {
        return bm.volume != null ? bm.volume : 100;
    }

    public boolean isSchedule() {
        return "schedule".equals(type);
    }

    /** True when the settings a built playlist depends on are the same. */
    public boolean sameSettings(BgMusicDevice other) {
        // Identity fields (assetId, type, scheduleId, stationId, playDuringVideo) are not
        // compared. Two different stations that share volume, fades, sync, shuffle, streamOnly and
        // syncStartDate count as the same settings. A null other gives false.
        return other != null && synced == other.synced && volume == other.volume && fadeIn == other.fadeIn
                && fadeOut == other.fadeOut && Objects.equals(streamOnly, other.streamOnly)
                && shuffle == other.shuffle && Objects.equals(syncStartDate, other.syncStartDate);
    }
}
