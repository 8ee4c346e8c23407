package app.resource;

/**
 * Bool resource IDs, each the aapt-generated bool of the same name.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class AppBoolResources {

  public static int deviceSyncEnabled = com.melrizo.player.R.bool.deviceSyncEnabled;

  public static int esperEnabled = com.melrizo.player.R.bool.esperEnabled;

  public static int featureEnabled = com.melrizo.player.R.bool.featureEnabled;

  public static int hideFooter = com.melrizo.player.R.bool.hideFooter;

  public static int imageEnabled = com.melrizo.player.R.bool.imageEnabled;

  public static int noDeviceEnabled = com.melrizo.player.R.bool.noDeviceEnabled;

  public static int persistUuid = com.melrizo.player.R.bool.persistUuid;

  public static int restartOnUpdate = com.melrizo.player.R.bool.restartOnUpdate;

  public static int show_status_view = com.melrizo.player.R.bool.show_status_view;

  public static int showAutoPairingUrl = com.melrizo.player.R.bool.showAutoPairingUrl;

  public static int showTime = com.melrizo.player.R.bool.showTime;

  public static int startupCountdown = com.melrizo.player.R.bool.startupCountdown;

  public static int useLockTask = com.melrizo.player.R.bool.useLockTask;
}
