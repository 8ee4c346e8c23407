package com.melrizo.player.vo;

/**
 * The app's auto-update schedule. type 0: every everyHour hours; type 1: every day at
 * everydayHour:everydayMinute; type 2: off.
 */
public class AutoUpdate {
    public static final int EVERY = 0;
    public static final int EVERY_DAY = 1;
    public static final int OFF = 2;
    // Presets: every 2 hours, or every day at 03:00.
    private static final int DEFAULT_HOURS = 2;
    private static final int DEFAULT_HOUR = 3;
    private static final int DEFAULT_MINUTE = 0;

    public int type;
    public int everyHour;
    public int everydayHour;
    public int everydayMinute;

    public AutoUpdate() {
    }

    public AutoUpdate(int type, int everyHour, int everydayHour, int everydayMinute) {
        this.type = type;
        this.everyHour = everyHour;
        this.everydayHour = everydayHour;
        this.everydayMinute = everydayMinute;
    }

    public boolean isOff() {
        return type == OFF;
    }

    public static AutoUpdate autoUpdateEvery() {
        return new AutoUpdate(EVERY, DEFAULT_HOURS, DEFAULT_HOUR, DEFAULT_MINUTE);
    }

    public static AutoUpdate autoUpdateEveryDay() {
        return new AutoUpdate(EVERY_DAY, DEFAULT_HOURS, DEFAULT_HOUR, DEFAULT_MINUTE);
    }

    public static AutoUpdate autoUpdateOff() {
        return new AutoUpdate(OFF, DEFAULT_HOURS, DEFAULT_HOUR, DEFAULT_MINUTE);
    }

    /** The schedule a device gets when the server does not turn auto-update off: daily at 03:00. */
    public static AutoUpdate autoUpdateDefault() {
        return autoUpdateEveryDay();
    }
}
