package com.melrizo.player.vo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

/**
 * The paired device as the app keeps it. Its assignment is currentType ("asset", "playlist" or
 * "schedule") with the matching id (or the schedule list); display is the server's resolved
 * content of that assignment. Intervals are in seconds; accountExpiresAt is in epoch milliseconds
 * (0: no expiry).
 */
public class Device implements Resource {
    public String _id;
    public String accountId;
    public String deviceName;
    public String orientation;
    public boolean paired;
    public long accountExpiresAt;
    public boolean adminMode;
    public boolean showMelrizo;
    public boolean syncPlay;
    public boolean externalStorage;
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    public List<ScheduleItem> schedules;
    public DisplayData display;
    public Playlists preloadPlaylist;
    public String lastUpdateDate;
    public String background;
    public List<String> contentTags;
    public boolean intervalEnabled;
    public int primaryInterval;
    public int secondaryInterval;
    public JsonObject externalComData;
    public FeatureRest feature;

    public boolean isPaired() {
        return paired;
    }

    public boolean isAccountExpired() {
        return accountExpiresAt > 0 && System.currentTimeMillis() >= accountExpiresAt;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    public boolean isShowMelrizo() {
        return showMelrizo;
    }

    /** True when content is assigned: an asset or playlist id, or a non-empty schedule. */
    public boolean isAssignment() {
        if ("asset".equals(currentType)) {
            return !isEmpty(currentAssetId);
        } else if ("playlist".equals(currentType)) {
            return !isEmpty(currentPlaylistId);
        } else if ("schedule".equals(currentType)) {
            return schedules != null && !schedules.isEmpty();
        }
        return false;
    }

    /** The content of the assignment, or null when nothing is assigned. */
    public PlayerData getPlayerData() {
        return isAssignment() ? display : null;
    }

    /** The first schedule entry whose time range holds now, or null. */
    public ScheduleItem findCurrentSchedule() {
        if (schedules == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (ScheduleItem item : schedules) {
            if (item != null && (item.startTime <= 0 || item.startTime <= now)
                    && (item.endTime <= 0 || now < item.endTime)) {
                return item;
            }
        }
        return null;
    }

    public boolean isDisableAutoUpdate() {
        return feature != null && Boolean.TRUE.equals(feature.isDisableAutoUpdate);
    }

    /** Null when the server has not said. */
    public Boolean downloadingStatusDisabled() {
        return feature != null ? feature.isDownloadingStatusDisabled : null;
    }

    /** Null when the server has not said. */
    public Boolean offlineIndicator() {
        return feature != null ? feature.isDisplayOfflineIndicator : null;
    }

    /** True when the assigned content holds a video file, a video stream or a YouTube/Vimeo link. */
    @Override
    public boolean isHaveVideo() {
        PlayerData data = getPlayerData();
        if (!(data instanceof DisplayData) || ((DisplayData) data).playlist == null
                || ((DisplayData) data).playlist.assets == null) {
            return false;
        }
        for (Assets asset : ((DisplayData) data).playlist.assets) {
            if (asset != null && ("video".equals(asset.fileType)
                    || AppType.VIDEO_STREAMING.getName().equals(asset.mAppType)
                    || AppType.RTSP_STREAM.getName().equals(asset.mAppType)
                    || "youtube".equalsIgnoreCase(asset.webType)
                    || "vimeo".equalsIgnoreCase(asset.webType))) {
                return true;
            }
        }
        return false;
    }

    // The diff methods compare this (the cached device) with the newly received one.

    public boolean isIntervalChange(Device other) {
        return other == null || intervalEnabled != other.intervalEnabled
                || primaryInterval != other.primaryInterval || secondaryInterval != other.secondaryInterval;
    }

    /** Settings the player is built with: sync play and the branding. */
    public boolean isPlayerChange(Device other) {
        return other == null || syncPlay != other.syncPlay || isShowMelrizo() != other.isShowMelrizo();
    }

    /** Content assigned on one side only. */
    public boolean isAssignmentChange(Device other) {
        return other == null || isAssignment() != other.isAssignment();
    }

    /** Another assignment: type or id differs. */
    public boolean isDiffAssignment(Device other) {
        return other == null || !Objects.equals(currentType, other.currentType)
                || !Objects.equals(currentAssetId, other.currentAssetId)
                || !Objects.equals(currentPlaylistId, other.currentPlaylistId);
    }

    public boolean isDiffLastUpdateDate(Device other) {
        return other == null || !Objects.equals(lastUpdateDate, other.lastUpdateDate);
    }

    public boolean isDiffBackground(Device other) {
        return other == null || !Objects.equals(background, other.background);
    }

    public boolean isContentTagChange(Device other) {
        return other == null || !Objects.equals(contentTags, other.contentTags);
    }

    /**
     * True when the devices differ only in the background-music state that the server mirrors into
     * the record (feature.optisoundV2) and in lastUpdateDate, which each such update moves.
     */
    public boolean isOnlyBackgroundMusicMirrorChange(Device other) {
        if (other == null) {
            return false;
        }
        Gson gson = new Gson();
        JsonObject mine = gson.toJsonTree(this, Device.class).getAsJsonObject();
        JsonObject theirs = gson.toJsonTree(other, Device.class).getAsJsonObject();
        if (mine.equals(theirs)) {
            return false;
        }
        return withoutMirror(mine).equals(withoutMirror(theirs));
    }

    private static JsonObject withoutMirror(JsonObject device) {
        device.remove("lastUpdateDate");
        JsonElement feature = device.get("feature");
        if (feature != null && feature.isJsonObject()) {
            feature.getAsJsonObject().remove("optisoundV2");
        }
        return device;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
