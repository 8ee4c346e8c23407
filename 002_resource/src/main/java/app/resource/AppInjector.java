/*
 * Stores a supplied collaborator into one field of an App instance, with one static method per
 * field, so outside code can fill App's fields after construction. Each method writes exactly one
 * field and nothing else. Calls may therefore come in any order, and any field never set keeps
 * App's own initial value.
 */
package app.resource;

/**
 * Abstract and holding only static methods, so it is used through those methods and cannot be
 * created with new. It sits in another package and is not a subclass of App, so every field it
 * writes must be public in App.
 */
public abstract class AppInjector {
  /**
   * Field names do not follow method names here and below: this method writes scheduleManager, and
   * setConnectivity writes connectivityMonitor from a Schedulers value. Check the assigned field
   * before changing a call site.
   */
  public static void setSchedule(com.melrizo.player.App t, schedule.ScheduleController dep) {
    t.scheduleManager = dep;
  }

  public static void setConnectivity(com.melrizo.player.App t, com.melrizo.player.util.Schedulers dep) {
    t.connectivityMonitor = dep;
  }

  public static void setCallbacks(com.melrizo.player.App t, AppCallbacks dep) {
    t.callbacks = dep;
  }

  public static void setSettings(com.melrizo.player.App t, app.settings.AppSettings dep) {
    t.settings = dep;
  }

  public static void setEventBus(com.melrizo.player.App t, event.AppEventBus dep) {
    t.eventBus = dep;
  }

  /**
   * Writes preferenceStore from a ServerInfoStore, and setDeviceStore below writes deviceManager.
   * A null t throws NullPointerException, while a null dep is stored without a check, and a repeat
   * call replaces the earlier value.
   */
  public static void setPreferences(com.melrizo.player.App t, server.ServerInfoStore dep) {
    t.preferenceStore = dep;
  }

  public static void setDeviceStore(com.melrizo.player.App t, repository.DeviceStore dep) {
    t.deviceManager = dep;
  }

  public static void setDisplay(com.melrizo.player.App t, display.DisplayController dep) {
    t.displayController = dep;
  }

  public static void setClock(com.melrizo.player.App t, com.melrizo.player.util.ClockProvider dep) {
    t.clockProvider = dep;
  }

  public static void setPlayer(com.melrizo.player.App t, app.playback.PlaybackManager dep) {
    t.playbackManager = dep;
  }

  public static void setRequestProxy(com.melrizo.player.App t, com.melrizo.player.data.RequestProxy dep) {
    t.requestProxy = dep;
  }

  public static void setDataDomain(com.melrizo.player.App t, com.melrizo.player.data.remote.RestDataDomain dep) {
    t.dataDomain = dep;
  }

  public static void setOverlay(com.melrizo.player.App t, overlay.OverlayController dep) {
    t.overlayManager = dep;
  }

  public static void setWebSocket(com.melrizo.player.App t, network.WebSocketManager dep) {
    t.webSocketManager = dep;
  }

  public static void setDownloader(com.melrizo.player.App t, network.ContentDownloader dep) {
    t.contentDownloader = dep;
  }

  public static void setTimer(com.melrizo.player.App t, timer.TimerManager dep) {
    t.timerManager = dep;
  }

  public static void setStorage(com.melrizo.player.App t, storage.StorageMonitor dep) {
    t.storageMonitor = dep;
  }

  public static void setScreen(com.melrizo.player.App t, overlay.ScreenController dep) {
    t.screenManager = dep;
  }

  public static void setLogger(com.melrizo.player.App t, logging.AppLogger dep) {
    t.logger = dep;
  }
}
