package com.melrizo.player;

import app.resource.AppInjector;
import app.playback.PlaybackManager;
import overlay.OverlayController;
import overlay.ScreenController;
import schedule.ScheduleController;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.work.Configuration;

import app.analytics.AnalyticsManager;
import app.device.DeviceInfoProvider;
import app.player.PlayerCache;
import app.receivers.ScreenOnReceiver;
import app.resource.AppCallbacks;
import app.resource.DeviceState;
import app.settings.ApiKeys;
import app.settings.AppSettings;
import app.stats.ViewStatsManager;
import app.sync.SyncManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.ClockProvider;
import com.melrizo.player.util.ExternalPortManager;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.MemoryManager;
import com.melrizo.player.util.PlaybackDiagnostics;
import com.melrizo.player.util.Schedulers;

import java.io.File;

import display.DisplayController;
import event.AppEventBus;
import loader.ContentLoader;
import logging.AppLogger;
import network.ConnectionTracker;
import network.ContentDownloader;
import network.WebSocketManager;
import repository.DeviceStore;
import sensor.SensorPortManager;
import scheduling.SchedulerProvider;
import server.ServerInfoStore;
import status.StatusReporter;
import syncplay.SyncPlayManager;
import storage.StorageMonitor;
import timer.TimerManager;

/**
 * The player's Application: it configures the log, creates the app-wide objects that the rest of
 * the code reads from its public fields, and builds the AppComponent that hands them to Dagger.
 */
public class App extends Application implements Configuration.Provider {
    private static App instance;

    /** config and settings are the same AppSettings. */
    public AppSettings settings;
    public AppSettings config;
    public DeviceStore deviceManager;
    public SchedulerProvider schedulers;
    public PlaybackDiagnostics diagnostics;
    public ApiKeys apiKeys;
    public DeviceInfoProvider deviceRepository;
    public MemoryManager memoryManager;
    public PlayerCache playerCache;
    public Schedulers connectivityMonitor;
    public ServerInfoStore preferenceStore;
    public AppCallbacks callbacks;
    public AppEventBus eventBus;
    public DisplayController displayController;
    public ClockProvider clockProvider;
    public WebSocketManager webSocketManager;
    public ContentDownloader contentDownloader;
    public TimerManager timerManager;
    public AppLogger logger;
    public ViewStatsManager viewStats;
    public AnalyticsManager analytics;
    public ContentLoader contentLoader;
    public RestDataDomain dataDomain;
    public RequestProxy requestProxy;
    public StatusReporter statusReporter;
    public ConnectionTracker connectionTracker;
    public StorageMonitor storageMonitor;
    public SyncManager syncManager;
    public SyncPlayManager syncPlayManager;
    public ExternalPortManager externalPortManager;
    public SensorPortManager sensorPortManager;
    public DeviceState deviceState;
    // The main screen's controllers: MainViewModel builds them and hands them in through AppInjector.
    public ScheduleController scheduleManager;
    public PlaybackManager playbackManager;
    public OverlayController overlayManager;
    public ScreenController screenManager;

    private AppComponent appComponent;

    public static App getInstance() {
        return instance;
    }

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.configure(this, getLogDir());
        Logger.error("App::onCreate");

        AppSettings appSettings = new AppSettings(this);
        config = appSettings;
        schedulers = new SchedulerProvider();
        diagnostics = new PlaybackDiagnostics();
        apiKeys = new ApiKeys(this);
        deviceRepository = new DeviceInfoProvider(this);
        playerCache = new PlayerCache();
        memoryManager = new MemoryManager();
        statusReporter = new StatusReporter();
        connectionTracker = new ConnectionTracker();
        viewStats = new ViewStatsManager(new File(getFilesDir(), "views.log"));
        analytics = new AnalyticsManager();
        contentLoader = new ContentLoader();
        inject(appSettings);
        AppInjector.setStorage(this, new StorageMonitor(this));
        syncManager = new SyncManager(appSettings);
        syncPlayManager = new SyncPlayManager(syncManager);
        externalPortManager = new ExternalPortManager(this);
        sensorPortManager = new SensorPortManager(this);
        deviceState = new DeviceState(this, appSettings);

        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();

        // SCREEN_ON and SCREEN_OFF reach only receivers registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenOnReceiver(), screenFilter);
    }

    /**
     * The fields AppInjector's setters fill: each object is created here and stored in its field.
     */
    private void inject(AppSettings appSettings) {
        AppInjector.setSettings(this, appSettings);
        AppInjector.setDeviceStore(this, new DeviceStore(this, appSettings));
        AppInjector.setConnectivity(this, new Schedulers(this));
        AppInjector.setPreferences(this, new ServerInfoStore(this));
        AppInjector.setCallbacks(this, new AppCallbacks());
        AppInjector.setEventBus(this, new AppEventBus());
        AppInjector.setDisplay(this, new DisplayController());
        AppInjector.setClock(this, new ClockProvider());
        AppInjector.setWebSocket(this, new WebSocketManager());
        AppInjector.setDownloader(this, new ContentDownloader());
        AppInjector.setTimer(this, new TimerManager());
        AppInjector.setLogger(this, new AppLogger());
        AppInjector.setDataDomain(this, new RestDataDomain(appSettings));
        AppInjector.setRequestProxy(this, new RequestProxy(dataDomain));
    }

    /** The app's external files directory (where a technician can drop the log config), else its files directory. */
    private String getLogDir() {
        File dir = getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getPath();
    }

    /** WorkManager (UpdateAppWorker) starts on its first use with the default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** Brings MainActivity up again after delaySeconds, with the reason in its launch_reason extra. */
    public void relaunch(int delaySeconds, String reason) {
        LaunchHelper.launch(this, delaySeconds, reason);
    }

    /** Start on boot needs the right to start an activity from the background. */
    public boolean canStartOnBoot() {
        return AppExecutors.canRelaunch(this);
    }

    public long getCurrentTimeMillis() {
        return clockProvider.currentTimeMillis();
    }

    /** The debug menu's crash: recorded, then thrown so that the app really goes down. */
    public void testCrash() {
        RuntimeException crash = new RuntimeException("Test crash");
        FirebaseCrashlytics.getInstance().recordException(crash);
        throw crash;
    }
}
