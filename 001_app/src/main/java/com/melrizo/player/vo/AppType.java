package com.melrizo.player.vo;

/**
 * App kinds of an asset; {@link Assets#mAppType} holds the name.
 */
public enum AppType {
    LOCAL_DRIVE("localDrive"),
    VIDEO_STREAMING("videoStreaming"),
    RTSP_STREAM("rtspStream"),
    SPLIT_SCREEN("splitScreen");

    private final String name;

    AppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
