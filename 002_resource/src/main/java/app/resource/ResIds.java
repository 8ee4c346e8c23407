/*
 * Holds the int IDs that code outside the generated R class uses to find views and menu items,
 * copying each value from com.melrizo.player.R.id. Java initializes the class the first time any
 * field is read, so all the fields are set together then, in the order written. From then on each
 * keeps that value unless some code assigns to it. The class is abstract and declares no methods,
 * so it is used only through its static fields.
 */
package app.resource;

/**
 * View and menu item IDs, each the aapt-generated id of the same name.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class ResIds {

  /**
   * Because these fields are not final, none of them is a constant expression. None can be a case
   * label in a switch statement, so code that tells these ids apart has to compare them with if
   * and ==. The compiler also does not copy the value into callers, so every read goes to the
   * field at run time.
   */
  public static int choose_host_radio = com.melrizo.player.R.id.choose_host_radio;

  /**
   * aapt gives an id name one value even when several layouts declare it. A lookup with a field
   * like this one finds whichever view of that name is in the hierarchy being searched, and the
   * field alone does not say which layout that view comes from.
   */
  public static int container = com.melrizo.player.R.id.container;

  public static int customServerOption = com.melrizo.player.R.id.customServerOption;

  public static int deviceTitle = com.melrizo.player.R.id.deviceTitle;

  public static int errorImage = com.melrizo.player.R.id.errorImage;

  public static int every_day_radio = com.melrizo.player.R.id.every_day_radio;

  public static int every_hours_radio = com.melrizo.player.R.id.every_hours_radio;

  public static int experimental_option = com.melrizo.player.R.id.experimental_option;

  public static int footer_view = com.melrizo.player.R.id.footer_view;

  public static int footerLayout = com.melrizo.player.R.id.footerLayout;

  public static int footerText = com.melrizo.player.R.id.footerText;

  public static int input_field = com.melrizo.player.R.id.input_field;

  public static int itemSwitch = com.melrizo.player.R.id.itemSwitch;

  public static int landscapeOption = com.melrizo.player.R.id.landscapeOption;

  public static int layoutAutoFit = com.melrizo.player.R.id.layoutAutoFit;

  public static int loadingView = com.melrizo.player.R.id.loadingView;

  public static int logEventText = com.melrizo.player.R.id.logEventText;

  public static int logMessageText = com.melrizo.player.R.id.logMessageText;

  public static int master_only_radio = com.melrizo.player.R.id.master_only_radio;

  public static int menuAutoStart = com.melrizo.player.R.id.menuAutoStart;

  public static int menuAutoUpdate = com.melrizo.player.R.id.menuAutoUpdate;

  public static int menuCamera = com.melrizo.player.R.id.menuCamera;

  public static int menuCheckUpdate = com.melrizo.player.R.id.menuCheckUpdate;

  public static int menuClearCache = com.melrizo.player.R.id.menuClearCache;

  public static int menuDebug = com.melrizo.player.R.id.menuDebug;

  public static int menuExit = com.melrizo.player.R.id.menuExit;

  public static int menuIntervals = com.melrizo.player.R.id.menuIntervals;

  public static int menuKeepScreenOn = com.melrizo.player.R.id.menuKeepScreenOn;

  public static int menuModeSelect = com.melrizo.player.R.id.menuModeSelect;

  public static int menuMuteAudio = com.melrizo.player.R.id.menuMuteAudio;

  public static int menuOptions = com.melrizo.player.R.id.menuOptions;

  public static int menuPowerOnSchedule = com.melrizo.player.R.id.menuPowerOnSchedule;

  public static int menuRefreshDevice = com.melrizo.player.R.id.menuRefreshDevice;

  public static int menuRotation = com.melrizo.player.R.id.menuRotation;

  public static int menuSaveMode = com.melrizo.player.R.id.menuSaveMode;

  public static int menuSendLogs = com.melrizo.player.R.id.menuSendLogs;

  public static int menuSerialPort = com.melrizo.player.R.id.menuSerialPort;

  public static int menuServerSettings = com.melrizo.player.R.id.menuServerSettings;

  public static int menuShowClock = com.melrizo.player.R.id.menuShowClock;

  public static int menuShowInfo = com.melrizo.player.R.id.menuShowInfo;

  public static int menuShowStatusBar = com.melrizo.player.R.id.menuShowStatusBar;

  public static int menuStandalone = com.melrizo.player.R.id.menuStandalone;

  public static int menuStorage = com.melrizo.player.R.id.menuStorage;

  public static int menuSyncMode = com.melrizo.player.R.id.menuSyncMode;

  public static int menuTestCrash = com.melrizo.player.R.id.menuTestCrash;

  public static int menuTextureView = com.melrizo.player.R.id.menuTextureView;

  public static int menuTimeout = com.melrizo.player.R.id.menuTimeout;

  public static int menuTroubleshoot = com.melrizo.player.R.id.menuTroubleshoot;

  public static int menuVideoSettings = com.melrizo.player.R.id.menuVideoSettings;

  public static int menuWatchdog = com.melrizo.player.R.id.menuWatchdog;

  public static int mode0Option = com.melrizo.player.R.id.mode0Option;

  public static int mode3Option = com.melrizo.player.R.id.mode3Option;

  public static int mode4Option = com.melrizo.player.R.id.mode4Option;

  public static int networkButton = com.melrizo.player.R.id.networkButton;

  public static int off_radio = com.melrizo.player.R.id.off_radio;

  public static int radio_first = com.melrizo.player.R.id.radio_first;

  public static int radio_group = com.melrizo.player.R.id.radio_group;

  public static int radio_second = com.melrizo.player.R.id.radio_second;

  public static int radio_third = com.melrizo.player.R.id.radio_third;

  public static int rotation180Option = com.melrizo.player.R.id.rotation180Option;

  public static int rotation270Option = com.melrizo.player.R.id.rotation270Option;

  public static int rotation90Option = com.melrizo.player.R.id.rotation90Option;

  public static int rotation_layout = com.melrizo.player.R.id.rotation_layout;

  public static int rotationIcon = com.melrizo.player.R.id.rotationIcon;

  public static int saveUrlButton = com.melrizo.player.R.id.saveUrlButton;

  public static int secondaryModeStart = com.melrizo.player.R.id.secondaryModeStart;

  public static int section_layout = com.melrizo.player.R.id.section_layout;

  public static int serverUrlInput = com.melrizo.player.R.id.serverUrlInput;

  public static int slave_only_radio = com.melrizo.player.R.id.slave_only_radio;

  public static int storage_available = com.melrizo.player.R.id.storage_available;

  public static int storage_path = com.melrizo.player.R.id.storage_path;

  public static int storage_type = com.melrizo.player.R.id.storage_type;

  public static int storage_used = com.melrizo.player.R.id.storage_used;

  public static int subtitle_view = com.melrizo.player.R.id.subtitle_view;

  public static int title_view = com.melrizo.player.R.id.title_view;

  public static int tv_app_version = com.melrizo.player.R.id.tv_app_version;

  public static int tv_pairing_code = com.melrizo.player.R.id.tv_pairing_code;

  public static int tv_registered_info = com.melrizo.player.R.id.tv_registered_info;

  /**
   * From here the list leaves the alphabetical order kept above, so find a field by its name
   * rather than its position. Every initializer names its resource directly, so deleting or
   * renaming an id in the resource XML stops this class from compiling until the matching field is
   * changed to match.
   */
  public static int itemTitle = com.melrizo.player.R.id.itemTitle;

  public static int itemValue = com.melrizo.player.R.id.itemValue;

  public static int wizardContent = com.melrizo.player.R.id.wizardContent;

  public static int wizardClose = com.melrizo.player.R.id.wizardClose;
}
