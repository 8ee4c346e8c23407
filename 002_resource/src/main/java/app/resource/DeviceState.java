package app.resource;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import app.settings.AppSettings;

import com.melrizo.player.vo.UserExitType;

/**
 * The device's state at run time, one instance for the app (App creates it, AppComponent hands it
 * out). MainActivity records how the user left the player and the watchdog switch;
 * ScreenOnReceiver asks, after refresh(), whether the player is paused (the user left it and the
 * watchdog is off) or the device sleeps (doze idle). Coming back to any of the app's activities
 * ends the pause.
 */
public class DeviceState {

  private final Context context;
  private final AppSettings settings;

  private UserExitType lastExit;
  private boolean watchdogEnabled;
  private boolean sleeping;

  public DeviceState(Context context, AppSettings settings) {
    this.context = context.getApplicationContext();
    this.settings = settings;
    this.watchdogEnabled = settings.isWatchdogEnabled();
    ((Application) this.context).registerActivityLifecycleCallbacks(new ResumeWatcher());
  }

  /** Re-reads the watchdog setting and whether the device is idle (doze) now. */
  public void refresh() {
    watchdogEnabled = settings.isWatchdogEnabled();
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    sleeping = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isDeviceIdleMode();
  }

  public void recordExit(UserExitType exitType) {
    lastExit = exitType;
  }

  public void setWatchdogEnabled(boolean enabled) {
    watchdogEnabled = enabled;
  }

  public boolean isPaused() {
    return lastExit != null && !watchdogEnabled;
  }

  public boolean isSleeping() {
    return sleeping;
  }

  private class ResumeWatcher implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
      lastExit = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
