/*
 * Holds the int IDs of the app's string resources, for code that loads text through
 * Context.getString or Resources.getString, copying each value from com.melrizo.player.R.string
 * when the class is first initialized. The ID only picks the resource. The text is chosen when it
 * is looked up, from the values for the device's current locale and configuration, so the same
 * field can yield different text on different devices.
 */
package app.resource;

/**
 * String resource IDs, each the aapt-generated string of the same name.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class ResString {

  /**
   * Nothing here records whether a string's text holds format placeholders, because that lives in
   * the resource XML. getString(id) without arguments returns such text with its placeholders
   * unfilled, so the caller must pass arguments that match the text.
   */
  public static int appVersionLatest = com.melrizo.player.R.string.appVersionLatest;

  /**
   * Like every field here, this one is not a constant expression, so it cannot be a switch case
   * label or an annotation argument. A string that is removed or renamed in the resource XML makes
   * this class fail to compile rather than fail at run time.
   */
  public static int auto_update_every_day = com.melrizo.player.R.string.auto_update_every_day;

  public static int auto_update_every_hours = com.melrizo.player.R.string.auto_update_every_hours;

  public static int cancel = com.melrizo.player.R.string.cancel;

  public static int clockError = com.melrizo.player.R.string.clockError;

  public static int clockErrorRetrying = com.melrizo.player.R.string.clockErrorRetrying;

  public static int confirm = com.melrizo.player.R.string.confirm;

  public static int countdown_message = com.melrizo.player.R.string.countdown_message;

  public static int defaultBucket = com.melrizo.player.R.string.defaultBucket;

  public static int defaultDomain = com.melrizo.player.R.string.defaultDomain;

  public static int deviceLabel = com.melrizo.player.R.string.deviceLabel;

  public static int error_refresh_duration = com.melrizo.player.R.string.error_refresh_duration;

  public static int error_refresh_interval = com.melrizo.player.R.string.error_refresh_interval;

  public static int error_timeout = com.melrizo.player.R.string.error_timeout;

  public static int error_video_duration = com.melrizo.player.R.string.error_video_duration;

  public static int exit = com.melrizo.player.R.string.exit;

  public static int exitConfirm = com.melrizo.player.R.string.exitConfirm;

  public static int footerLink = com.melrizo.player.R.string.footerLink;

  public static int footerPrefix = com.melrizo.player.R.string.footerPrefix;

  public static int footerSuffix = com.melrizo.player.R.string.footerSuffix;

  public static int keepOnTopMessage = com.melrizo.player.R.string.keepOnTopMessage;

  public static int loadDeviceFailed = com.melrizo.player.R.string.loadDeviceFailed;

  public static int local_folder_error = com.melrizo.player.R.string.local_folder_error;

  public static int networkConnected = com.melrizo.player.R.string.networkConnected;

  public static int noInternet = com.melrizo.player.R.string.noInternet;

  public static int noNetwork = com.melrizo.player.R.string.noNetwork;

  public static int ok = com.melrizo.player.R.string.ok;

  public static int paired_status = com.melrizo.player.R.string.paired_status;

  public static int paired_title = com.melrizo.player.R.string.paired_title;

  public static int refreshDeviceMessage = com.melrizo.player.R.string.refreshDeviceMessage;

  public static int refreshDeviceTitle = com.melrizo.player.R.string.refreshDeviceTitle;

  public static int standaloneConfirm = com.melrizo.player.R.string.standaloneConfirm;

  public static int startupCheckMessage = com.melrizo.player.R.string.startupCheckMessage;

  public static int stateChangeNotice = com.melrizo.player.R.string.stateChangeNotice;

  public static int sync_default_mode = com.melrizo.player.R.string.sync_default_mode;

  public static int sync_no_host = com.melrizo.player.R.string.sync_no_host;

  public static int unpaired_status = com.melrizo.player.R.string.unpaired_status;

  public static int uuidCollision = com.melrizo.player.R.string.uuidCollision;

  /**
   * From here the fields no longer follow the alphabetical order kept above, so find a field by
   * its name rather than its position.
   */
  public static int lockdownPassword = com.melrizo.player.R.string.lockdownPassword;

  public static int lockdownWrongPassword = com.melrizo.player.R.string.lockdownWrongPassword;

  public static int poweredBy = com.melrizo.player.R.string.poweredBy;

  public static int adminConnected = com.melrizo.player.R.string.adminConnected;

  public static int auto_update_off = com.melrizo.player.R.string.auto_update_off;

  public static int screenShare = com.melrizo.player.R.string.screenShare;

  public static int assignmentOnHold = com.melrizo.player.R.string.assignmentOnHold;

  public static int assignmentOnHoldOffline = com.melrizo.player.R.string.assignmentOnHoldOffline;

  public static int troubleshootOk = com.melrizo.player.R.string.troubleshootOk;

  public static int troubleshootFailed = com.melrizo.player.R.string.troubleshootFailed;

  public static int registeredInfo = com.melrizo.player.R.string.registeredInfo;

  public static int pairingCodeInfo = com.melrizo.player.R.string.pairingCodeInfo;

  public static int appVersionInfo = com.melrizo.player.R.string.appVersionInfo;

  public static int cameraFront = com.melrizo.player.R.string.cameraFront;

  public static int cameraBack = com.melrizo.player.R.string.cameraBack;
}
