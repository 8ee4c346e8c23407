package com.melrizo.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import app.settings.AppSettings;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's threads (a background executor, the main thread) and the rules for starting and
 * pinning the player.
 */
public final class AppExecutors {
    /** One background thread, so the work handed to it runs in order. */
    public static final Executor background = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppExecutors() {
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Whether the app may start its activity from the background (a boot, an alarm after a
     * restart): from Android 10 on only with the overlay permission.
     */
    public static boolean canRelaunch(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    /** Ends this process; the alarm set just before brings MainActivity back delayMs later. */
    public static void restartApp(Context context, long delayMs, String reason) {
        Logger.error("AppExecutors::restartApp reason: " + reason);
        LaunchHelper.scheduleLaunch(context, delayMs, reason);
        Process.killProcess(Process.myPid());
    }

    /** The auto-start setting. */
    public static boolean isBootStartEnabled(Context context) {
        return new AppSettings(context).isAutoStart();
    }

    /** The boot-start question is asked only where a boot start can happen. */
    public static boolean needsStartupCountdown(Context context) {
        return canRelaunch(context);
    }

    /** A player set to start by itself comes back to the front when the screen turns on. */
    public static boolean shouldKeepAwakeOnScreenOn(Context context) {
        return isBootStartEnabled(context) && canRelaunch(context);
    }

    /** After a screen off the player can only wake the device and come back if it may relaunch. */
    public static boolean shouldKeepAwakeOnScreenOff(Context context) {
        return canRelaunch(context);
    }

    /** In lock task mode (pinned by the app itself or by the user). */
    public static boolean isAppPinned(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        }
        return am.isInLockTaskMode();
    }

    public static void startLockTask(Activity activity) {
        activity.startLockTask();
    }

    public static void stopLockTask(Activity activity) {
        activity.stopLockTask();
    }
}
