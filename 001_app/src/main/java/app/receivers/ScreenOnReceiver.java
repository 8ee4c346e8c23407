/*
 * Tracks whether the screen is on and, on screen on or off broadcasts, may relaunch the app. The
 * state is seeded from PowerManager.isInteractive and updated only when a broadcast differs from
 * it, so repeats are ignored. On screen on, the app relaunches if shouldKeepAwakeOnScreenOn allows
 * it. On screen off, device state is refreshed first. The app is then woken and relaunched only if
 * it is neither paused nor sleeping, keep-screen-on is enabled and shouldKeepAwakeOnScreenOff
 * allows it.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.LaunchReason;

import app.resource.DeviceState;

import javax.inject.Inject;

import app.settings.AppSettings;

public class ScreenOnReceiver extends BroadcastReceiver {
    @Inject AppSettings awakeConfig;
    @Inject DeviceState deviceState;

    /**
     * This holds the last state acted on, and comparing against it drops a broadcast that repeats
     * the current state.
     */
    public boolean screenOn = false;

    public ScreenOnReceiver() {
        Context ctx = App.getInstance();
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        screenOn = pm.isInteractive();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on every broadcast, before any injected field is used. Later injections
        // just reassign the same fields.
        App.getInstance().getAppComponent().inject(this);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Any non-empty action other than ACTION_SCREEN_ON is treated as screen off.
        boolean isScreenOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
        Logger.error("ScreenOnReceiver::onReceive isScreenOn: " + isScreenOn + ", current screen: " + screenOn);
        if(isScreenOn == screenOn) {
            return;
        }
        screenOn = isScreenOn;
        if (screenOn) {
            if (AppExecutors.shouldKeepAwakeOnScreenOn(context)) {
                Logger.error("ScreenOnReceiver::onReceive screenOn keep awake");
                App.getInstance().relaunch(1, LaunchReason.SCREEN_ON.getValue());
            }
            return;
        }
        deviceState.refresh();
        // The refreshed state is checked, and screen off does nothing while the device is paused
        // or sleeping.
        if(deviceState.isPaused() || deviceState.isSleeping()) {
            return;
        }
        // Both the keep-screen-on setting and shouldKeepAwakeOnScreenOff must hold before the
        // device is woken and the app relaunched with reason SCREEN_OFF.
        if (awakeConfig.isKeepScreenOn() && AppExecutors.shouldKeepAwakeOnScreenOff(context)) {
            Logger.error("ScreenOnReceiver::onReceive screenOff keep awake");
            LaunchHelper.wakeUp(context);
            App.getInstance().relaunch(1, LaunchReason.SCREEN_OFF.getValue());
        }
    }
}
