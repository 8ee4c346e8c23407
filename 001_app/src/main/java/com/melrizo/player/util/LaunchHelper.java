package com.melrizo.player.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.resource.AppBoolResources;

import com.melrizo.player.App;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;

/**
 * Starting the player (MainActivity, with the reason in its launch_reason extra), waking the
 * screen, and the small rules the main screen shares: versions, worker intervals, feature flags.
 */
public final class LaunchHelper {
    public static final String EXTRA_LAUNCH_REASON = "launch_reason";
    static final String MAIN_ACTIVITY = "com.melrizo.player.view.main.MainActivity";
    /** A restart comes back this long after the process is gone. */
    static final long RESTART_DELAY_MS = 500L;
    private static final long WAKE_UP_MS = 10000L;

    private LaunchHelper() {
    }

    /** MainActivity brought to the front (a new task from outside an activity), with the reason. */
    static Intent createLaunchIntent(Context context, String reason) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MAIN_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_LAUNCH_REASON, reason);
        return intent;
    }

    /** Starts MainActivity through an alarm, delayMs from now; the alarm outlives this process. */
    static void scheduleLaunch(Context context, long delayMs, String reason) {
        PendingIntent pi = PendingIntent.getActivity(context, 0, createLaunchIntent(context, reason),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pi);
    }

    /** Starts MainActivity now (delay 0 or less) or after delaySeconds. */
    public static void launch(Context context, int delaySeconds, String reason) {
        Logger.error("LaunchHelper::launch delay: " + delaySeconds + ", reason: " + reason);
        if (delaySeconds <= 0) {
            context.startActivity(createLaunchIntent(context, reason));
        } else {
            scheduleLaunch(context, delaySeconds * 1000L, reason);
        }
    }

    /** Ends the process and starts MainActivity again in a new one. */
    public static void restartApp(Context context, String reason) {
        AppExecutors.restartApp(context, RESTART_DELAY_MS, reason);
    }

    /** Turns the screen on for a moment, until the relaunched player keeps it on. */
    public static void wakeUp(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "melrizo:wakeup");
        lock.acquire(WAKE_UP_MS);
    }

    /** The overlay permission MainActivity asks for is still missing. */
    public static boolean isOverlayRequested() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(App.getInstance());
    }

    /** The pairing feature of this build (the featureEnabled resource). */
    public static boolean isFeatureEnabled() {
        return App.getInstance().getResources().getBoolean(AppBoolResources.featureEnabled);
    }

    /** The pairing feature as the device uses it: not while it runs standalone. */
    public static boolean isDeviceFeatureEnabled() {
        return isFeatureEnabled() && !App.getInstance().settings.isStandalone();
    }

    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    /**
     * Compares dotted versions part by part as numbers (a missing or non-numeric part counts as
     * 0): -1 when a is lower, 1 when higher, 0 when equal.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? versionPart(pa[i]) : 0;
            int vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getConfigInterval(AppConfig appConfig) {
        return appConfig != null ? appConfig.configInterval : 0;
    }

    /** The device's own interval when it has them enabled and set, else the config's (seconds). */
    public static int getPrimaryInterval(Device device, AppConfig appConfig) {
        if (device != null && device.intervalEnabled && device.primaryInterval > 0) {
            return device.primaryInterval;
        }
        return appConfig != null ? appConfig.primaryInterval : 0;
    }

    public static int getSecondaryInterval(Device device, AppConfig appConfig) {
        if (device != null && device.intervalEnabled && device.secondaryInterval > 0) {
            return device.secondaryInterval;
        }
        return appConfig != null ? appConfig.secondaryInterval : 0;
    }

    /** Interval polling runs while there is a primary interval to poll at. */
    public static boolean isIntervalEnabled(Device device, AppConfig appConfig) {
        return getPrimaryInterval(device, appConfig) > 0;
    }

    /**
     * The id of a Vimeo link: its first all-digit path segment (vimeo.com/123,
     * player.vimeo.com/video/123?h=..., vimeo.com/channels/x/123); null when there is none.
     */
    public static String extractVideoId(String url) {
        if (url == null) {
            return null;
        }
        String path = url.split("[?#]", 2)[0];
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            path = path.substring(scheme + 3);
        }
        String[] segments = path.split("/");
        for (int i = 1; i < segments.length; i++) {
            if (segments[i].matches("\\d+")) {
                return segments[i];
            }
        }
        return null;
    }

    /**
     * What every web player needs: pages laid out for the screen, local and mixed content
     * allowed, no scroll bars; a transparent view shows what lies under it.
     */
    public static void configureWebView(WebView webView, boolean transparent) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
