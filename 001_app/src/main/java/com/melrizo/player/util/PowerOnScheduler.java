package com.melrizo.player.util;

import android.os.Handler;
import android.os.Looper;

import com.melrizo.player.App;

import java.util.Calendar;

import app.settings.AppSettings;

/**
 * The daily power-on time of the settings drawer ("H:M", 24 h): while the player runs, the screen
 * is woken at that time each day. schedule stores the choice; refresh arms the wake-up from the
 * settings; cancel disarms it.
 */
public class PowerOnScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable wakeUp = this::onPowerOnTime;

    private AppSettings settings() {
        return App.getInstance().settings;
    }

    /** Turns the schedule on at time ("H:M"), or off (time may then be null). */
    public void schedule(boolean enabled, String time) {
        AppSettings settings = settings();
        if (enabled && time != null) {
            settings.setPowerOnTime(time);
        }
        settings.setPowerOnScheduled(enabled);
        refresh();
    }

    /** Arms the next wake-up when the schedule is on, and only then. */
    public void refresh() {
        cancel();
        if (settings().isPowerOnScheduled()) {
            handler.postDelayed(wakeUp, millisUntil(getTime()));
        }
    }

    public void cancel() {
        handler.removeCallbacks(wakeUp);
    }

    /** The stored time as {hour, minute}. */
    public String[] getTime() {
        return settings().getPowerOnTime().split(":");
    }

    private void onPowerOnTime() {
        Logger.error("PowerOnScheduler::onPowerOnTime");
        LaunchHelper.wakeUp(App.getInstance());
        refresh();
    }

    private static long millisUntil(String[] time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(App.getInstance().getCurrentTimeMillis());
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0].trim()));
        next.set(Calendar.MINUTE, Integer.parseInt(time[1].trim()));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }
}
