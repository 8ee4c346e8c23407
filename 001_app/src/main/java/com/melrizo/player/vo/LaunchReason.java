package com.melrizo.player.vo;

/**
 * Why MainActivity was started; getValue() goes into the launch_reason extra and to analytics.
 */
public enum LaunchReason {
    USER_OR_SYSTEM("user_or_system"),
    SERVER_CHANGE("server_change"),
    REFRESH_APP("refresh_app"),
    APP_UPDATED("app_updated"),
    BOOT("boot"),
    SCREEN_ON("screen_on"),
    SCREEN_OFF("screen_off"),
    DEBUG("debug");

    private final String value;

    LaunchReason(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
