package app.resource;

/**
 * Layout resource IDs. A field named in camelCase reads the layout file of its snake_case
 * name, so activityMain is layout/activity_main.xml.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class AppIdResources {

  public static int activityMain = com.melrizo.player.R.layout.activity_main;

  public static int dialog_auto_update = com.melrizo.player.R.layout.dialog_auto_update;

  public static int dialog_confirm = com.melrizo.player.R.layout.dialog_confirm;

  public static int dialog_countdown = com.melrizo.player.R.layout.dialog_countdown;

  public static int dialog_duration = com.melrizo.player.R.layout.dialog_duration;

  public static int dialog_message = com.melrizo.player.R.layout.dialog_message;

  public static int dialog_mode_select = com.melrizo.player.R.layout.dialog_mode_select;

  public static int dialog_option_list = com.melrizo.player.R.layout.dialog_option_list;

  public static int dialog_storage = com.melrizo.player.R.layout.dialog_storage;

  public static int dialog_sync_mode = com.melrizo.player.R.layout.dialog_sync_mode;

  public static int dialog_text_input = com.melrizo.player.R.layout.dialog_text_input;

  public static int dialog_timeout = com.melrizo.player.R.layout.dialog_timeout;

  public static int dialog_update_interval = com.melrizo.player.R.layout.dialog_update_interval;

  public static int dialog_update_time = com.melrizo.player.R.layout.dialog_update_time;

  public static int dialog_video_settings = com.melrizo.player.R.layout.dialog_video_settings;

  public static int dialogRotation = com.melrizo.player.R.layout.dialog_rotation;

  public static int dialogSerialPort = com.melrizo.player.R.layout.dialog_serial_port;

  public static int dialogServerSettings = com.melrizo.player.R.layout.dialog_server_settings;

  public static int drawerHeader = com.melrizo.player.R.layout.drawer_header;

  public static int fragment_video = com.melrizo.player.R.layout.fragment_video;

  public static int item_storage = com.melrizo.player.R.layout.item_storage;

  public static int itemSerialLog = com.melrizo.player.R.layout.item_serial_log;

  public static int troubleshooting_checking_lay = com.melrizo.player.R.layout.troubleshooting_checking_lay;

  public static int troubleshooting_info1_lay = com.melrizo.player.R.layout.troubleshooting_info1_lay;

  public static int troubleshooting_info2_lay = com.melrizo.player.R.layout.troubleshooting_info2_lay;

  public static int troubleshooting_network_info_lay = com.melrizo.player.R.layout.troubleshooting_network_info_lay;

  public static int video_view = com.melrizo.player.R.layout.video_view;

  public static int video_view_surface = com.melrizo.player.R.layout.video_view_surface;
}
