package com.melrizo.player.vo;

/**
 * One entry of a device's content schedule: type "asset" or "playlist" with its id, active from
 * startTime until endTime (epoch milliseconds; 0 leaves that side open).
 */
public class ScheduleItem {
    public String type;
    public String assetId;
    public String playlistId;
    public long startTime;
    public long endTime;
}
