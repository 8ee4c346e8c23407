/*
 * Drives the player's main screen. It registers or pairs the device with the server, binds each
 * device the store emits to the screen's controllers, and decides what the screen shows: pairing
 * code, error, standalone content, the assigned player or an overlay. The view lifecycle calls
 * create to load the cached request, device and config. It then calls start and stop as the screen
 * enters and leaves the foreground; start registers receivers and monitors and subscribes to the
 * store's device stream, and stop undoes them. Device updates pass through bindDevice into the
 * sync, overlay, media, schedule and playlist controllers, then applyDeviceChange and
 * applyDeviceStatus pick the content. The isForeground and isNetworkConnected flags gate many
 * callbacks, and sessionId is the key this instance uses with shared managers.
 */
package com.melrizo.player.view.main;

import beacon.BluetoothAdapterScanner;
import app.resource.AppInjector;
import app.bluetooth.BeaconController;
import app.bluetooth.BltInterrogationService;

import eligibility.BeaconEligibilityVerifier;
import app.torvilix.BeaconPayloadBuilder;
import eligibility.EligibilityFilter;
import eligibility.EligibilityPolicy;

import overlay.MediaController;
import overlay.OverlayController;
import overlay.ScreenController;

import syncplay.SyncPlayListener;
import syncplay.SyncPlayManager;

import screenstate.ScreenStateMonitor;

import app.mainscreen.MainView;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;
import app.camera.CameraController;
import app.kiosk.KioskPlayerManager;
import app.playback.PlaybackManager;
import app.stats.PerformanceInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.App;
import com.melrizo.player.data.AppWorkerController;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.UuidCollisionExhaustedException;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.ComController;
import com.melrizo.player.util.DeviceIdStore;
import com.melrizo.player.util.DeviceStateWriter;
import com.melrizo.player.util.EsperInfoSource;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.ProvisioningLookup;
import com.melrizo.player.util.Schedulers;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.Toaster;
import com.melrizo.player.util.UrlUtil;
import com.melrizo.player.util.provisioning.ProvisioningController;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.BaseView;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.LaunchReason;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import core.Analytics;
import app.resource.AppBoolResources;
import core.IgnoreErrorConsumer;
import app.resource.ResDrawables;
import app.resource.ResString;

import storage.PlaylistPreloader;
import storage.StorageMonitor;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import org.reactivestreams.Publisher;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.security.cert.CertificateNotYetValidException;
import java.util.List;
import java.io.File;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import queue.CommandQueue;

import admin.AdminConnectionMonitor;

import receiver.BroadcastReceiverRegistry;
import app.receivers.ConnectivityReceiver;

import esper.EsperBridge;
import esper.EsperService;

import repository.DeviceStore;

import settings.DeviceIdFactory;
import app.settings.AppSettings;

import update.AppUpdateChecker;

import report.DeviceReporter;

import server.ServerInfo;
import server.ServerInfoStore;

import playlist.PlaylistController;

import schedule.ScheduleController;

import status.StatusReporter;

import scheduling.SchedulerProvider;

import command.CommandCallback;
import command.CommandHandler;

import snapshot.DeviceSnapshot;

/**
 * Passes itself as the listener to the monitors and controllers it creates, so their events arrive
 * as the overridden callbacks further down. Several of those callbacks return early while
 * isForeground is false.
 */
public class MainViewModel extends BaseViewModel<MainView> implements
        AdminConnectionMonitor.Listener,
        ConnectivityReceiver.ConnectionListener,
        ProvisioningController.Listener,
        ScreenStateMonitor.Listener, SyncPlayListener, StorageMonitor.StorageListener, Schedulers.Listener,
        OverlayController.Listener, EsperBridge.Listener, BroadcastReceiverRegistry.Listener, AppWorkerController.Listener,
        PlaylistController.Listener, ScheduleController.Listener {

    /**
     * Holds the auto-pair request. A new autoPair call or cancelAppWorking disposes it before
     * anything else runs, and it is also added to the shared disposables.
     */
    private Disposable authSubscription;
    /**
     * Running playlist preload. cancelPreload disposes it and sets it to null before a new preload
     * starts, on disconnect and in stop.
     */
    private Disposable playlistSubscription;
    /**
     * Subscription to the store's device stream made in observeDevice. It is not added to the
     * shared disposables, so stop can end it while the view model lives on, and the next start
     * subscribes again.
     */
    private Disposable deviceSubscription;
    /**
     * True between start and stop. Callbacks and runAppWorking check it, so nothing rebinds or
     * restarts work while the screen is in the background.
     */
    private boolean isForeground;
    /**
     * Last known connectivity. start reads it directly, and onNetworkChanged replaces it only when
     * the new value differs. It decides between showing the offline error and connecting.
     */
    private boolean isNetworkConnected;
    /**
     * Converted from the cached DeviceConfig in create and replaced in applyDeviceConfig. The
     * interval getters, checkMinVersion and getPowerBy read it.
     */
    private AppConfig appConfig;
    /**
     * Registration record with UUID, id, pairing code and auto-pairing URL. It is null until
     * create reads it from the store or onDeviceReceived sets it, and many server calls below send
     * its UUID.
     */
    private DeviceRequest deviceRequest;
    /**
     * Latest bound device. bindDevice replaces it and keeps the previous value locally, so it can
     * tell what changed.
     */
    private Device device;
    private boolean isStandalone;
    private Disposable timerSubscription;
    private final int retryLimit;
    /**
     * Reset to zero by registerDevice and raised once per failed attempt in handleRegisterError,
     * where it is compared with retryLimit.
     */
    private int registerRetries;
    /**
     * True in the paired state and false while the pairing code shows. The same object is handed
     * to the worker through AppWorkerController.Params.
     */
    public final ObservableBoolean isPairingVisible;
    public final ObservableBoolean isMessageVisible;
    public final ObservableBoolean isContentVisible;
    public final ObservableBoolean isOfflineVisible;
    /**
     * These raw fields hold untyped values. pairingCode and autoPairingUrl are copied from
     * deviceRequest in showPairingCode, and getTextMessage casts textMessage back to a String.
     */
    public final ObservableField pairingCode;
    public final ObservableField autoPairingUrl;
    public final ObservableField textMessage;
    /**
     * Current ErrorObject, or null. showError sets it together with title, and clearError empties
     * both.
     */
    public final ObservableField errorObject;
    /**
     * The same object is given to MediaController and OverlayController in the constructor, so
     * both report into one progress value.
     */
    public final ObservableFloat progress;
    /**
     * Emptied when the view model is cleared and whenever reloadApp runs.
     */
    public final CommandQueue commandQueue;
    private String launchReason;
    /**
     * Random for each instance. It tags the log lines, keys this instance with the sync-play
     * manager and the status reporter, and is passed to the worker controller.
     */
    public final String sessionId;
    /**
     * Store for the device request, device, config, orientation and auto-update settings.
     * observeDevice subscribes to its device stream.
     */
    private final DeviceStore updateManager;
    private final DeviceIdFactory deviceIdFactory;
    private final RequestProxy requestProxy;
    private final AppUpdateChecker updateChecker;
    private final AppSettings settingsStore;
    private final Schedulers networkMonitor;
    private final EsperInfoSource esperInfoSource;
    private final Analytics analytics;
    private final ScreenController screenController;
    private final DeviceReporter deviceReporter;
    private final ConnectivityReceiver connectivityReceiver;
    private final BroadcastReceiverRegistry broadcastReceiverRegistry;
    private final AdminConnectionMonitor adminConnectionMonitor;
    private final ScreenStateMonitor screenStateMonitor;
    private final AppWorkerController appWorkerController;
    public final ServerInfoStore serverInfoStore;
    private final ProvisioningController provisioningController;
    public final PlaylistController playlistController;
    public final ComController comController;
    public final ScheduleController scheduleController;
    private final SyncPlayManager syncPlayManager;
    public final EsperBridge esperBridge;
    private final BeaconController beaconController;
    /**
     * Read once from a boolean resource. It gates the network monitor listener, provisioning,
     * beacons, COM messages and pairing readiness.
     */
    public final ObservableBoolean isFeatureEnabled;
    /**
     * These three flags are fixed from boolean resources at construction. They choose the error
     * style in showDefaultError and control screen sharing and provisioning.
     */
    private final boolean isDeviceSyncEnabled;
    private final boolean isNoDeviceEnabled;
    private final boolean isImageEnabled;
    public final MediaController mediaController;
    private final OverlayController overlayController;
    private final StorageMonitor storageMonitor;
    public final StatusReporter statusReporter;
    public final EsperService esperService;
    public final ObservableBoolean isDeviceRequestingOverlay;
    public final ObservableField<String> title;
    public final ObservableField<String> subtitle;
    public final LockdownStatus lockdownStatus;
    public final OptionSource optionList;
    /**
     * Receives the close and end actions from handleKioskAction.
     */
    public final KioskPlayerManager playerManager = new KioskPlayerManager();
    public final CameraController cameraController;
    public final PlaybackManager playbackManager;

    /**
     * Builds the helpers this screen owns and passes this as the listener where a helper reports
     * back. It takes the sync-play manager, storage monitor and status reporter shared through
     * App. It also registers the schedule, overlay, screen and playback controllers with
     * AppInjector, so other code reaches these same instances.
     */
    public MainViewModel(Context c, SchedulerProvider s,
            DeviceStore um,
            DeviceIdFactory dm,
            RequestProxy rp,
            AppUpdateChecker ac,
            AppSettings as,
            Schedulers nm,
            EsperInfoSource lc,
            CommandHandler am,
            ServerInfoStore di,
            ProvisioningLookup provisioningLookup,
            Analytics a) {
        super(c, s);
        retryLimit = 15;
        isPairingVisible = new ObservableBoolean();
        isMessageVisible = new ObservableBoolean();
        isContentVisible = new ObservableBoolean();
        isOfflineVisible = new ObservableBoolean(false);
        pairingCode = new ObservableField();
        autoPairingUrl = new ObservableField();
        textMessage = new ObservableField();
        errorObject = new ObservableField();
        progress = new ObservableFloat(0.0F);
        commandQueue = new CommandQueue();
        // Default launch reason until setLaunchReason supplies another one. reportForeground hands
        // it to analytics.
        launchReason = LaunchReason.USER_OR_SYSTEM.getValue();
        sessionId = UUID.randomUUID().toString();

        Logger.error("MainViewModel::init " + sessionId);
        this.updateManager = um;
        this.deviceIdFactory = dm;
        this.requestProxy = rp;
        this.updateChecker = ac;
        this.settingsStore = as;
        this.networkMonitor = nm;
        this.esperInfoSource = lc;
        this.analytics = a;

        screenController = new ScreenController(c);
        deviceReporter = new DeviceReporter(c, a, s, screenController);
        connectivityReceiver = new ConnectivityReceiver(s, this);
        broadcastReceiverRegistry = new BroadcastReceiverRegistry(s, this);
        adminConnectionMonitor = new AdminConnectionMonitor(this);
        screenStateMonitor = new ScreenStateMonitor(this);
        appWorkerController = new AppWorkerController(sessionId, am, rp, um, s, screenController, di, as, this);
        serverInfoStore = di;
        provisioningController = new ProvisioningController(c, s, as, um, rp, this);
        playlistController = new PlaylistController(provisioningLookup, this);
        comController = new ComController(c);
        scheduleController = new ScheduleController(this);
        syncPlayManager = App.getInstance().syncPlayManager;
        esperBridge = new EsperBridge(c);
        // The verifier gets the device through getCurrentDevice when it needs it, so it sees the
        // device bound most recently rather than the field's value at construction.
        BeaconEligibilityVerifier eligibilityVerifier = new BeaconEligibilityVerifier(s,
                this::getCurrentDevice,
                new EligibilityPolicy(),
                new BeaconPayloadBuilder(),
                new EligibilityFilter());
        optionList = new OptionSource();
        beaconController = new BeaconController(s, new BltInterrogationService(s), eligibilityVerifier,
                new BluetoothAdapterScanner(App.getInstance()), optionList);
        isFeatureEnabled = new ObservableBoolean(c.getResources().getBoolean(AppBoolResources.featureEnabled));
        isDeviceSyncEnabled = c.getResources().getBoolean(AppBoolResources.deviceSyncEnabled);
        isNoDeviceEnabled = c.getResources().getBoolean(AppBoolResources.noDeviceEnabled);
        isImageEnabled = c.getResources().getBoolean(AppBoolResources.imageEnabled);
        // The feature flag is passed as a plain boolean, so later changes to isFeatureEnabled do
        // not reach these two controllers.
        mediaController = new MediaController(screenController, comController, progress, isFeatureEnabled.get());
        overlayController = new OverlayController(s, screenController, comController, progress, isFeatureEnabled.get(), this);
        storageMonitor = App.getInstance().storageMonitor;
        statusReporter = App.getInstance().statusReporter;
        esperService = new EsperService(c, um);
        isDeviceRequestingOverlay = new ObservableBoolean(LaunchHelper.isOverlayRequested());
        title = new ObservableField<>();
        subtitle = new ObservableField<>();
        lockdownStatus = new LockdownStatus();
        cameraController = new CameraController(c);
        playbackManager = new PlaybackManager();
        App app = App.getInstance();
        AppInjector.setSchedule(app, scheduleController);
        AppInjector.setOverlay(app, overlayController);
        AppInjector.setScreen(app, screenController);
        AppInjector.setPlayer(app, playbackManager);
    }

    // MARK: - ViewModel Lifecycle

    @Override
    public void create() {
        // Called before start. The cached request, device and config are read from the store
        // first, because restoreState chooses between the standalone, paired and pairing-code
        // screens from them.
        Logger.error("MainViewModel::create " + sessionId);
        isPairingVisible.set(false);
        isContentVisible.set(false);
        deviceRequest = updateManager.getDeviceRequest();
        device = updateManager.getDevice();
        appConfig = updateManager.getDeviceConfig().convertToAppConfig();
        isStandalone = settingsStore.isStandalone();
        storageMonitor.setDevice(device);
        // Shows the stored server URL in its display form.
        subtitle.set(getServerUrlText());
        restoreState();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Logger.error("MainViewModel::onCleared " + sessionId);
        // Commands still queued are dropped together with the view model.
        commandQueue.clear();
    }

    @Override
    public void resume() {
        Logger.error("MainViewModel::resume " + sessionId);
    }

    @Override
    public void start() {
        analytics.logEvent("app_foreground");
        // Set before the registrations below, so listeners that fire during start are already past
        // their isForeground checks.
        isForeground = true;
        clearError();
        // Connectivity is read directly instead of waiting for the receiver, so checkConnection
        // below can decide at once.
        isNetworkConnected = AddressFormatter.isConnected();
        Logger.error("MainViewModel::start sessionId " + sessionId + ", "
                + "isNetworkConnected: " + isNetworkConnected);
        connectivityReceiver.register(context);
        broadcastReceiverRegistry.register(context);
        adminConnectionMonitor.register(context);
        screenStateMonitor.register(context);
        screenController.start();
        storageMonitor.addListener(this);
        appWorkerController.start();
        esperBridge.addListener(this);
        esperBridge.start();
        loadOptions();
        // Any earlier device subscription is disposed before the new one is made.
        observeDevice();
        // Shows the offline error when disconnected; otherwise it reports and starts work for a
        // ready request, or starts pairing.
        checkConnection();
        updateOfflineTimer(settingsStore.isOfflineIndicatorEnabled());
        // The network monitor listener is added only with the feature flag on, and stop removes it
        // under the same check.
        if (isFeatureEnabled.get()) {
            networkMonitor.addListener(this);
        }
        reportForeground();
    }

    @Override
    public void stop() {
        Logger.error("MainViewModel::stop " + sessionId);
        analytics.logEvent("app_background");
        // Cleared first, so callbacks that arrive during teardown return early.
        isForeground = false;
        // The device stream ends before the controllers stop, so no later device is pushed into
        // stopped controllers.
        Disposable currentDeviceSubscription = deviceSubscription;
        if (currentDeviceSubscription != null) {
            currentDeviceSubscription.dispose();
            deviceSubscription = null;
        }
        screenController.stop();
        appWorkerController.stop();
        // Disposes the auto-pair request and cancels the worker's scheduled work.
        cancelAppWorking();
        connectivityReceiver.unregister(context);
        broadcastReceiverRegistry.unregister(context);
        adminConnectionMonitor.unregister(context);
        screenStateMonitor.unregister(context);
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        provisioningController.stop();
        comController.stop();
        playlistController.stop();
        scheduleController.stop();
        cancelPreload();
        stopSyncPlay();
        storageMonitor.removeListener(this);
        // Removes this instance's entry from the shared status reporter by its sessionId.
        statusReporter.remove(sessionId);
        if (isFeatureEnabled.get()) {
            networkMonitor.removeListener(this);
        }
        overlayController.stop();
        mediaController.release();
        esperBridge.removeListener(this);
        esperBridge.stop();
        esperService.stop();
        beaconController.stop();
        reportBackground();
    }

    @Override
    public void pause() {
        super.pause();
        Logger.error("MainViewModel::pause " + sessionId);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Used with doOnSubscribe. The same chain's doFinally calls hideLoading, so the loading view
     * covers the whole request; the other Subscribe helpers below follow the same pattern.
     */
    private void onCheckUpgradeSubscribe(Disposable subscription) {
        showLoading();
    }

    private void showUpgradeMessage(String message) {
        Toaster.show(context, message);
    }

    /**
     * Auto-pairs using the code and this device's uuid. Each failure shows the load error, except
     * a no-device error, and is retried after four seconds. A no-device error ends the retries and
     * reaches showLoadFailure, which registers a new device. A success goes to applyDeviceRest.
     */
    public void autoPair(String autoPairingCode) {
        String uuid = getOrCreateUuid();
        AutoPairData request = AutoPairData.generate(uuid, autoPairingCode);
        // A previous auto-pair request is disposed, so at most one runs. The new one is stored in
        // authSubscription for cancelAppWorking.
        disposeSubscription(authSubscription);
        addDisposable(
                authSubscription = requestProxy.autoPair(request)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(this::showLoadError)
                        .retryWhen(this::retryAutoPairWhen)
                        .subscribe(restObj -> applyDeviceRest(uuid, restObj),
                                e -> showLoadFailure(e))
        );
    }

    /**
     * Picks the screen by priority. Standalone comes first, then a paired device with its content
     * and screen-share state, then the pairing code when the request is complete. With none of
     * these, the current screen is left as it is.
     */
    private void restoreState() {
        if (isStandalone) {
            showStandalone();
        } else if (isPairedDevice()) {
            showPairedState();
            applyDeviceStatus(false);
            updateScreenShare();
        } else if (isDeviceRequested()) {
            showPairingCode();
        }
    }

    private void onLoadServerUrlSubscribe(Disposable subscription) {
        showLoading();
    }

    /**
     * Shows the offline error only while the device is neither standalone nor paired, so the
     * content of those devices is not covered. The style follows the resource flags. With device
     * sync on and the no-device flag off, an image error is shown. Otherwise, with images enabled,
     * a network error is shown, and in the remaining case a plain text message.
     */
    private void showDefaultError() {
        if (!isStandalone && !isPairedDevice()) {
            if (isDeviceSyncEnabled && !isNoDeviceEnabled) {
                showError(ErrorObject.createImageType(ResDrawables.noNetworkImage, ResDrawables.noNetworkIcon));
            } else if (isImageEnabled) {
                showError(ErrorObject.createNetworkType());
            } else {
                showError(ErrorObject.createTextType(context.getString(ResString.noNetwork)));
            }
        }
    }

    private void onServerUrlLoaded(String serverUrl) {
        MainView view = getView();
        if(view != null) {
            view.showServerUrl(serverUrl);
        }
    }

    private void showLoading() {
        BaseView view = getView();
        if(view != null) {
            view.showLoading();
        }
    }

    /**
     * Restarts the whole app with the server-change reason when AppExecutors allows a relaunch.
     * Otherwise it reloads in place through reloadApp.
     */
    private void onServerChanged() {
        if(AppExecutors.canRelaunch(context)) {
            LaunchHelper.restartApp(context, LaunchReason.SERVER_CHANGE.getValue());
        } else {
            reloadApp();
        }
    }

    /**
     * Stores only the host part of the URL. It returns a Boolean so it can run inside
     * Single.fromCallable, and the result is TRUE in every case.
     */
    private Boolean saveServerHost(String currentPairURL) {
        String urlHost = UrlUtil.getHost(currentPairURL);
        settingsStore.setServerHost(urlHost);
        return Boolean.TRUE;
    }

    /**
     * Analytics gets the current uuid, registered or generated, and the launch reason before
     * device reporting starts.
     */
    private void reportForeground() {
        analytics.setDeviceId(getUuid());
        analytics.setLaunchReason(launchReason);
        deviceReporter.start();
    }

    /**
     * Screen sharing exists only with images enabled, and it is hidden while content is visible.
     * Otherwise the base URL is the server's screenShareUrl, or a built-in default when no server
     * info is stored, with the request UUID appended. SignatureUtil.smallUrl then signs it with
     * the UUID. An empty signing result falls back to the unsigned URL.
     */
    private void updateScreenShare() {
        if(!isImageEnabled) return;
        MainView view = getView();
        if(view == null) return;
        if(isContentVisible.get()) {
            view.hideScreenShare();
        } else {
            String baseUrl = "https://screenshare.example/?room_id=";
            ServerInfo serverInfo = serverInfoStore.getServerInfo();
            if(serverInfo != null) {
                baseUrl = serverInfo.screenShareUrl;
            }
            baseUrl += deviceRequest.UUID;
            String signedUrl = SignatureUtil.smallUrl(baseUrl, deviceRequest.UUID);
            if(TextUtils.isEmpty(signedUrl)) {
                signedUrl = baseUrl;
            }
            view.showScreenShareUrl(signedUrl);
        }
    }

    private void onSaveServerUrlSubscribe(Disposable subscription) {
        showLoading();
    }

    private void cancelAppWorking() {
        disposeSubscription(authSubscription);
        appWorkerController.cancel();
    }

    /**
     * Runs on each bound device. It adds this instance as a listener. It starts sync with the
     * stored host when the device has syncPlay, and otherwise stops the sync under this sessionId.
     */
    private void updateSyncPlay() {
        syncPlayManager.addListener(this);
        if(device != null && device.syncPlay) {
            syncPlayManager.startSync(sessionId, settingsStore.getSyncHost());
        } else {
            syncPlayManager.stopSync(sessionId);
        }
    }

    private void onServerUrlSaved(Boolean success) {
        MainView view = getView();
        if(view != null) {
            view.onServerUrlSaved();
        }
    }

    private void cancelPreload() {
        if(playlistSubscription != null) {
            playlistSubscription.dispose();
            playlistSubscription = null;
        }
    }

    /**
     * A RetrofitException caused by a NoSuchElementException means no device was found for the
     * uuid. It ends the auto-pair retries, makes showLoadFailure register a new device and keeps
     * showLoadError silent.
     */
    private boolean isNoDeviceError(Throwable e) {
        return e instanceof RetrofitException && e.getCause() != null
                && e.getCause() instanceof NoSuchElementException;
    }

    private void stopSyncPlay() {
        syncPlayManager.removeListener(this);
        syncPlayManager.stopSync(sessionId);
    }

    /**
     * Checks for an update against the app version string hard-coded here. A message result is
     * shown as a toast. An AppVersionLatestEx error puts the latest-version text into textMessage,
     * and showUpdateError drops other errors.
     */
    public void checkAppUpgrade() {
        addDisposable(updateChecker.checkForUpdate(context, "5.19.53")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onCheckUpgradeSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::showUpgradeMessage, this::showUpdateError));
    }

    /**
     * The connection tracker's state name, in lower case, becomes the analytics status before the
     * device reporter stops.
     */
    private void reportBackground() {
        String status = App.getInstance().connectionTracker.getState().name().toLowerCase();
        analytics.setStatus(status);
        deviceReporter.stop();
    }

    /**
     * With the feature flag off, pairing readiness does not block work. With it on, the request or
     * the device must be paired. Example: flag on, request unpaired and device null give false, so
     * connectDevice goes to startPairing.
     */
    private boolean isPairingReady() {
        return !isFeatureEnabled.get() || deviceRequest.isPaired() || isPairedDevice();
    }

    /**
     * Example: the indicator is enabled and the network is down, so active is true and a
     * one-minute timer starts. If the link is still down when it fires, onOfflineTick shows the
     * icon. A later reconnect calls this with active false, which cancels the timer and hides the
     * icon.
     */
    private void updateOfflineTimer(boolean enable) {
        boolean active = enable && !isNetworkConnected;
        // The pending timer is disposed first, so repeated calls keep at most one timer running.
        if(timerSubscription != null) {
            timerSubscription.dispose();
        }

        if(active) {
            // Show the offline indicator only if still disconnected after a minute
            timerSubscription = Single.timer(1L, TimeUnit.MINUTES)
                    .observeOn(Schedulers.mainThread())
                    .subscribe(this::onOfflineTick);
        } else {
            isOfflineVisible.set(false);
        }
    }

    /**
     * Restarts the periodic work with the new intervals when the device's interval settings differ
     * from the cached device. A null cache on the first bind, or an incomplete request, skips it.
     */
    private void checkIntervalChange(Device cachedConfig) {
        if(cachedConfig == null) return;
        if(!cachedConfig.isIntervalChange(device)) return;
        if(isDeviceRequested()) {
            runAppWorking();
        }
    }

    /**
     * Sends the screen info under the request UUID and ignores the reply. The Esper info is
     * reported as well when the esperEnabled resource is set.
     */
    private void reportScreenInfo() {
        addDisposable(requestProxy.updateScreenInfo(deviceRequest.UUID, screenController.getScreenInfo())
                .subscribeOn(Schedulers.io())
                .subscribe(restObj -> onDeviceFetched(restObj), e -> onRequestIgnored(e)));

        if(context.getResources().getBoolean(AppBoolResources.esperEnabled)) {
            reportEsperInfo();
        }
    }

    /**
     * Brings the stored auto-update setting in line with the device flag. Example: the device
     * disables auto update while the store says it is on, so the off setting is saved and the
     * update worker is requested with it. When both agree, nothing happens.
     */
    private void syncAutoUpdate() {
        boolean isOff = device.isDisableAutoUpdate();
        if(updateManager.getAutoUpdate().isOff() != isOff) {
            AutoUpdate update = isOff ? AutoUpdate.autoUpdateOff() : AutoUpdate.autoUpdateDefault();
            updateManager.setAutoUpdate(update);
            UpdateAppWorker.requestWork(context, update);
        }
    }

    private void onRefreshed() {
        if(AppExecutors.canRelaunch(context)) {
            LaunchHelper.restartApp(context, LaunchReason.REFRESH_APP.getValue());
        } else {
            reloadApp();
        }
    }

    /**
     * The lockdown flag is updated even without a view, since LockdownStatus is observed on its
     * own. A device without a feature object counts as not locked.
     */
    private void notifyDeviceChanged() {
        MainView view = getView();
        if(device == null) return;
        lockdownStatus.set(device.feature != null && device.feature.lockdown);
        if(view == null) return;
        view.onDeviceUpdated(device);
    }

    /**
     * Acts only when the server's disabled flag contradicts the local enabled setting. Example:
     * the server says disabled (true) while the local setting is enabled (true). The values are
     * equal, so the check passes, the local setting becomes false and the view hides the status. A
     * null flag leaves the local value.
     */
    private void syncDownloadingStatus() {
        Boolean shouldDisable = device.downloadingStatusDisabled();
        if(shouldDisable == null || shouldDisable.booleanValue() != settingsStore.isDownloadingStatusEnabled()) return;

        settingsStore.setDownloadingStatusEnabled(!shouldDisable);

        MainView view = getView();
        if(view != null) {
            view.setDownloadingStatusVisible(!shouldDisable);
        }
    }

    /**
     * Example: the server flag is true and the local one false. The setting is saved, the offline
     * timer is evaluated again and the view is told. Equal values or a null flag return early.
     */
    private void syncOfflineIndicator() {
        Boolean showIcon = device.offlineIndicator();
        if(showIcon == null || showIcon.booleanValue() == settingsStore.isOfflineIndicatorEnabled()) return;
        settingsStore.setOfflineIndicatorEnabled(showIcon);
        updateOfflineTimer(showIcon);

        MainView view = getView();
        if(view != null) {
            view.setOfflineIndicatorEnabled(showIcon);
        }
    }

    /**
     * Applies the server orientation when it is non-empty and differs from the stored one. The
     * comparison ignores case, so a difference only in case changes nothing.
     */
    private void syncOrientation() {
        if(!TextUtils.isEmpty(device.orientation)
                && !updateManager.getOrientation().equalsIgnoreCase(device.orientation)) {
            updateManager.setOrientation(device.orientation);
            MainView view = getView();
            if(view != null) {
                view.setOrientation(device.orientation);
            }
        }
    }

    /**
     * The local orientation is saved first. The server update is sent without waiting for its
     * result, once the device has registered.
     */
    public void changeOrientation(String orientation) {
        updateManager.setOrientation(orientation);
        if (deviceRequest != null) {
            addDisposable(requestProxy.updateOrientation(deviceRequest.UUID, orientation).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * The minimum-version message wins. The recommended one is checked only when its text is
     * non-empty. A result of -1 from compareVersions, with the app version first, selects the
     * message.
     */
    private void checkMinVersion() {
        String message = null;
        if(LaunchHelper.compareVersions("5.19.53", appConfig.minVersion) == -1) {
            message = appConfig.minVersionMsg;
        } else if(!appConfig.recommendedVersionMsg.isEmpty() && LaunchHelper.compareVersions("5.19.53", appConfig.recommendedVersion) == -1) {
            message = appConfig.recommendedVersionMsg;
        }
        MainView view = getView();
        if(message != null && view != null) {
            view.showMessage(message);
        }
    }

    /**
     * handleRegisterError turns each registration error into a delay, which retries, or an error,
     * which stops the chain.
     */
    private Publisher<?> retryRegisterWhen(Flowable<Throwable> errors) {
        return errors.flatMap(this::handleRegisterError);
    }

    /**
     * Since && binds tighter than ||, the condition reads as cached device paired, or new device
     * unpaired. If the new device is unpaired and pairing is visible, the unpaired screen returns.
     * If both are paired, a player or assignment change redraws without animation. A different
     * assignment, update date, background or content tag redraws with animation, unless only the
     * background-music mirror changed. The else branch is a device that has just become paired.
     */
    private void applyDeviceChange(Device cachedConfig) {
        if(cachedConfig != null && cachedConfig.isPaired() || !device.isPaired()) {
            if(!device.isPaired() && isPairingVisible.get()) {
                showUnpaired();
            } else if(cachedConfig != null && device.isPaired()) {
                boolean isChangeToBackgroundMusicMirror = cachedConfig.isOnlyBackgroundMusicMirrorChange(device);
                if(!cachedConfig.isPlayerChange(device) && !cachedConfig.isAssignmentChange(device)) {
                    if((cachedConfig.isDiffAssignment(device)
                                || cachedConfig.isDiffLastUpdateDate(device)
                                || cachedConfig.isDiffBackground(device)
                                || cachedConfig.isContentTagChange(device))
                            && !isChangeToBackgroundMusicMirror) {
                        applyDeviceStatus(true);
                    }
                } else {
                    applyDeviceStatus(false);
                }
            }
        } else {
            showPairedState();
            applyDeviceStatus(false);
        }
    }

    private void disposeSubscription(Disposable subscription) {
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void onUpdateAutoUpdateSubscribe(Disposable subscription) {
        showLoading();
    }

    /**
     * Empty consumers: these replies are saved through the store or dropped, so nothing is left to
     * do on the main thread.
     */
    private static void onDeviceReloaded(Device device) {}

    /**
     * Runs after the server accepted the feature change. The reply is unused, and only the new
     * setting reaches the update worker.
     */
    private void onAutoUpdateSaved(AutoUpdate newSettingsObj, DeviceRest restDevice) {
        UpdateAppWorker.requestWork(context, newSettingsObj);
    }

    private static void onDeviceFetched(DeviceRest restDevice) {}

    private static void onRequestIgnored(Throwable e) {}

    /**
     * Loads the config from the server. extractConfig saves the first entry, and every failure,
     * including an empty list, falls back to loadCachedConfig. The result is applied on the main
     * thread.
     */
    private void loadDeviceConfig() {
        addDisposable(requestProxy.getDeviceConfigs()
                .map(this::extractConfig)
                .onErrorReturn(this::loadCachedConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(this::applyDeviceConfig));
    }

    private SingleSource<EsperDeviceRes> uploadEsperInfo(EsperInfo body) {
        return requestProxy.updateEsperInfo(deviceRequest.UUID, body);
    }

    private static void onEsperReported(EsperDeviceRes res) {}

    private static void onEsperError(Throwable e) {}

    private static void onScreenSizeUpdated(DeviceRest restDevice) {}

    private static void onScreenSizeError(Throwable e) {}

    private void hideLoading() {
        BaseView view = getView();
        if(view != null) {
            view.hideLoading();
        }
    }

    /**
     * Admin connection states show only in the foreground, for a device that is neither standalone
     * nor paired, while the network is down.
     */
    private boolean canShowAdminState() {
        return isForeground && !isStandalone && !isNetworkConnected && !isPairedDevice();
    }

    /**
     * Stops the running work, reconnects or shows the offline error, redraws the content, drops
     * queued commands and restarts the Esper service.
     */
    private void reloadApp() {
        cancelAppWorking();
        checkConnection();
        refreshContent();
        commandQueue.clear();
        esperService.restart();
    }

    private boolean isPairedDevice() {
        Device current = device;
        return current != null && current.isPaired();
    }

    /**
     * The request is saved before the calls below, because reportScreenInfo, loadDeviceConfig and
     * runAppWorking read its UUID. A paired device shows the paired state, with content visible
     * once it is assigned. An unpaired one shows its pairing code.
     */
    private void onDeviceReceived(DeviceRest restDevice) {
        // Updates the field and a local copy in one step; the local copy is what gets saved.
        DeviceRequest request = deviceRequest = restDevice.convertToDeviceRequest();
        updateManager.saveDeviceRequest(request);
        reportScreenInfo();
        loadDeviceConfig();
        runAppWorking();
        if(restDevice.isPaired()) {
            showPairedState();
            if(restDevice.isAssigned()) {
                isContentVisible.set(true);
            }
        } else {
            showPairingCode();
        }
    }

    /**
     * A request counts only when id, pairing code and auto-pairing URL are all non-empty. A
     * partial record makes connectDevice start pairing again.
     */
    private boolean isDeviceRequested() {
        return deviceRequest != null && !TextUtils.isEmpty(deviceRequest._id) && !TextUtils.isEmpty(deviceRequest.pairingCode) && !TextUtils.isEmpty(deviceRequest.autoPairingUrl);
    }

    /**
     * Hides pairing and content. It shows the existing pairing code, or starts connecting when no
     * complete request exists, then tells the view there is no assignment.
     */
    private void showUnpaired() {
        isPairingVisible.set(false);
        isContentVisible.set(false);
        if(isDeviceRequested()) {
            showPairingCode();
        } else {
            connectDevice();
        }

        MainView view = getView();
        if (view != null) {
            view.onNoAssignment();
        }
    }

    private void showLoadError(Throwable e) {
        if(!isNoDeviceError(e)) {
            String errorMessage = context.getString(ResString.loadDeviceFailed);
            showError(ErrorObject.createTextType(errorMessage));
        }
    }

    private void showPairedState() {
        isPairingVisible.set(true);
        isContentVisible.set(false);
    }

    private Publisher<?> retryAutoPairWhen(Flowable<Throwable> errors) {
        return errors.flatMap(this::retryAutoPair);
    }

    /**
     * The error is not read, so every retry waits the same four seconds.
     */
    private static Publisher<?> retryDelay(Throwable throwable) {
        return Flowable.timer(4L, TimeUnit.SECONDS);
    }

    /**
     * A UuidCollisionExhaustedException, or an error after the last retry, is passed through as an
     * error, which ends the retries and reaches onRegisterError. Every other error is retried after
     * a 4 second timer.
     */
    private Publisher<?> handleRegisterError(Throwable error) {
        // registerRetries rises before the comparison. Errors 1 to 15 are retried, and the 16th,
        // with the count at 16, ends the chain. A UUID collision ends it at once without being
        // counted, because || stops early.
        if(error instanceof UuidCollisionExhaustedException || ++registerRetries > retryLimit) {
            return Flowable.error(error);
        }

        // For 403 and clock errors, the user sees a retrying message while the retries go on.
        if(isNetworkError(error)) {
            String errorMessage = context.getString(ResString.clockErrorRetrying);
            showError(ErrorObject.createTextType(errorMessage));
        }

        // Retry up to 15 times (retryLimit, counted from registerDevice), waiting 4 seconds before each attempt
        return retryDelay(error);
    }

    private void onDeviceRegistered(DeviceRest restObj) {
        clearError();
        onDeviceReceived(restObj);
    }

    /**
     * Final registration failure. A UUID collision and the 403 or clock errors get their own
     * messages, and anything else is only recorded with Firebase Crashlytics.
     */
    private void onRegisterError(Throwable e) {
        if(e instanceof UuidCollisionExhaustedException) {
            String errorMessage = context.getString(ResString.uuidCollision);
            showError(ErrorObject.createTextType(errorMessage));
        } else if(isNetworkError(e)) {
            String errorMessage = context.getString(ResString.clockError);
            showError(ErrorObject.createTextType(errorMessage));
        } else {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used by flatMap in reloadDevice, setIntervals and updateName, so their reply is stored as a
     * Device before the empty consumer runs.
     */
    private SingleSource<Device> saveDeviceRest(DeviceRest restDevice) {
        Device newSettingsObj = restDevice.convertToDevice();
        return updateManager.saveDevice(newSettingsObj);
    }

    private void onReloadDeviceSubscribe(Disposable subscription) {
        showLoading();
    }

    /**
     * A reply without an id, or with a cpuid other than the uuid sent (compared ignoring case), is
     * not taken as this device, and a fresh registration starts.
     */
    private void applyDeviceRest(String uuid, DeviceRest rest) {
        clearError();
        if (rest != null && !TextUtils.isEmpty(rest._id)) {
            if (uuid.equalsIgnoreCase(rest.cpuid)) {
                onDeviceReceived(rest);
            } else {
                registerDevice();
            }
        } else {
            registerDevice();
        }
    }

    /**
     * Single.defer builds a new registration request for each retry, reading getOrCreateUuid
     * again. Retries follow handleRegisterError, success goes to onDeviceRegistered and the final
     * error to onRegisterError.
     */
    private void registerDevice() {
        registerRetries = 0;
        addDisposable(Single.defer(this::requestDeviceRegistration)
                .retryWhen(this::retryRegisterWhen)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(this::onDeviceRegistered, this::onRegisterError));
    }

    /**
     * Reached when auto-pair gives up. Only a no-device error leads on to registration; other
     * errors leave the screen without an error message.
     */
    private void showLoadFailure(Throwable e) {
        clearError();
        if (isNoDeviceError(e)) {
            registerDevice();
        }
    }

    private static void onPreloadResult(Boolean result) {}

    /**
     * Starts the periodic worker for the request UUID. LaunchHelper derives the intervals from the
     * device and appConfig, and the enabled flag comes from the same place. Nothing starts in the
     * background state.
     */
    private void runAppWorking() {
        if (!isForeground) {
            return;
        }
        int primaryInterval = getPrimaryInterval();
        int configInterval = getConfigInterval();
        boolean intervalEnabled = isIntervalEnabled();
        int secondaryInterval = getSecondaryInterval();
        Logger.error("MainViewModel::runAppWorking " + primaryInterval + ", " + configInterval + ", "
                + intervalEnabled + ", " + secondaryInterval);
        appWorkerController.run(new AppWorkerController.Params(deviceRequest.UUID, intervalEnabled, primaryInterval,
                configInterval, secondaryInterval, isPairingVisible));
    }

    /**
     * Writes the device info, the request and the paired state through DeviceStateWriter, and only
     * when both the request and the device exist.
     */
    private void writeDeviceState() {
        if (deviceRequest != null && device != null) {
            int deviceIndex = settingsStore.getDeviceIndex();
            DeviceStateWriter.writeDeviceInfo(context, deviceRequest, device, deviceIndex);
            DeviceStateWriter.writeDeviceRequest(context, deviceRequest, device);
            DeviceStateWriter.writePairedState(context, device.isPaired());
        }
    }

    private void showUpdateError(Throwable e) {
        if (e instanceof AppVersionLatestEx) {
            textMessage.set(context.getResources().getString(ResString.appVersionLatest,
                    ((AppVersionLatestEx) e).version));
        }
    }

    /**
     * A stored auto-pair code is used for autoPair. Without one, or when it equals the fixed code
     * checked here, a fresh registration runs.
     */
    private void startPairing() {
        String autoPairCode = DeviceIdStore.getAutoPairCode();
        if (!TextUtils.isEmpty(autoPairCode)) {
            if (autoPairCode.equalsIgnoreCase("111111")) {
                registerDevice();
            } else {
                autoPair(autoPairCode);
            }
        } else {
            registerDevice();
        }
    }

    /**
     * Checks the setting and live connectivity again when the timer fires. A reconnect or a
     * disabled setting within the minute leaves the icon hidden.
     */
    private void onOfflineTick(Long tick) {
        if (settingsStore.isOfflineIndicatorEnabled() && !AddressFormatter.isConnected()) {
            isOfflineVisible.set(true);
        }
    }

    private void applyDeviceStatus(boolean animate) {
        applyDeviceStatus(animate, null);
    }

    private void onClearSubscribe(Disposable subscription) {
        showLoading();
    }

    /**
     * Decides what the content area shows. An expired account shows the inactive screen. Otherwise
     * the player data comes from the caller, then the playlist controller, then the schedule
     * controller, and the first non-null one is played. Without any, an assigned device falls back
     * to its own player data. No assignment hides the content.
     */
    private void applyDeviceStatus(boolean animate, PlayerData data) {
        if (device == null) {
            return;
        }
        MainView view = getView();
        if (device.isAccountExpired()) {
            isContentVisible.set(true);
            if (view != null) {
                view.onInactiveAccount();
            }
        } else {
            if (data == null) {
                data = playlistController.getPlayerData();
            }
            if (data == null) {
                data = scheduleController.getPlayerData();
            }
            if (data != null) {
                isContentVisible.set(true);
                if (view != null) {
                    view.setupPlayer(animate, data, getPowerBy());
                }
            } else if (device.isAssignment()) {
                isContentVisible.set(true);
                PlayerData playerData = device.getPlayerData();
                if (playerData != null) {
                    // Mode 0 plays the device's data directly. Any other mode shows the assignment
                    // overlay, with a flag that is true for mode 1.
                    int mode = overlayController.getMode();
                    if (mode == 0) {
                        if (view != null) {
                            view.setupPlayer(animate, playerData, getPowerBy());
                        }
                    } else if (view != null) {
                        view.showAssignmentOverlay(device.deviceName, mode == 1, overlayController.getOverlayData());
                    }
                } else if (view != null) {
                    view.onNoAssignment();
                }
            } else {
                isContentVisible.set(false);
                if (view != null) {
                    view.onNoAssignment();
                }
            }
        }
    }

    private String getServerUrlText() {
        return UrlUtil.toDisplayUrl(settingsStore.getServerUrl());
    }

    /**
     * Makes the message area visible and copies the error text into title.
     */
    private void showError(ErrorObject object) {
        isMessageVisible.set(true);
        errorObject.set(object);
        title.set(object.text);
    }

    /**
     * Pushes a new device into the collaborators in a fixed order, and does nothing in the
     * background or for null. The field is replaced first, so the sync steps read the new device,
     * while cachedDevice keeps the old one for checkIntervalChange and applyDeviceChange.
     */
    private void bindDevice(Device newDevice) {
        if (isForeground && newDevice != null) {
            Device cachedDevice = this.device;
            this.device = newDevice;
            storageMonitor.setDevice(newDevice);
            deviceReporter.setDevice(this.device);
            updateSyncPlay();
            syncOrientation();
            checkIntervalChange(cachedDevice);
            syncOfflineIndicator();
            syncDownloadingStatus();
            preloadPlaylist();
            statusReporter.update(sessionId, this.device);
            scheduleController.setDevice(this.device);
            comController.setComData(this.device.externalComData);
            playlistController.setDevice(this.device);
            mediaController.update(this.device, isNetworkConnected);
            overlayController.update(this.device, appConfig, isNetworkConnected);
            esperService.update(this.device, overlayController.getState());
            // Device state files, provisioning and beacons run only with the feature flag on and
            // images off.
            if (isFeatureEnabled.get() && !isImageEnabled) {
                writeDeviceState();
                String uuid = deviceRequest.UUID;
                // Provisioning uses the registered UUID, or the stored or generated one when the
                // request has none.
                String provisioningId = TextUtils.isEmpty(uuid) ? getOrCreateUuid() : uuid;
                provisioningController.start(provisioningId, isPairedDevice());
                // Beacon handling runs only on Android 8.0 (API 26) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    beaconController.applyDevice(this.device);
                }
            }
            settingsStore.setDeviceBound(true);
            syncAutoUpdate();
            notifyDeviceChanged();
            // Standalone keeps its own screen. Otherwise the comparison with the cached device
            // decides what to redraw.
            if (isStandalone) {
                showStandalone();
            } else {
                applyDeviceChange(cachedDevice);
            }
        }
    }

    /**
     * In RxJava, an exception escaping the consumer ends the subscription. Catching it here keeps
     * later devices from the store arriving.
     */
    private void bindDeviceSafely(Device newDevice) {
        try {
            bindDevice(newDevice);
        } catch (Exception e) {
            Logger.error("MainViewModel::bindDevice " + e);
        }
    }

    private void onChangeServerSubscribe(Disposable subscription) {
        showLoading();
    }

    /**
     * Clears the error and shows the pairing area only for a paired device. It then plays
     * DisplayStandaloneData without the powered-by data.
     */
    private void showStandalone() {
        errorObject.set(null);
        isPairingVisible.set(isPairedDevice());
        isContentVisible.set(true);
        MainView view = getView();
        if (view != null) {
            view.setupPlayer(false, new DisplayStandaloneData(), null);
        }
    }

    /**
     * The earlier preload is cancelled, then the device's preload playlist, if set, is fetched in
     * the background. Its result and errors are ignored.
     */
    private void preloadPlaylist() {
        cancelPreload();
        Device current = this.device;
        if (current != null) {
            Playlists preloadPlaylist = current.preloadPlaylist;
            if (preloadPlaylist != null) {
                playlistSubscription = new PlaylistPreloader(preloadPlaylist).preload()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.mainThread())
                        .subscribe(MainViewModel::onPreloadResult, new IgnoreErrorConsumer());
            }
        }
    }

    /**
     * Fallback for a failed server load: the stored config when it has an id, otherwise conf.json
     * read by FileUtils.
     */
    private DeviceConfig loadCachedConfig(Throwable e) {
        DeviceConfig config = updateManager.getDeviceConfig();
        if (!TextUtils.isEmpty(config.getId())) {
            return config;
        }
        return FileUtils.loadDeviceConfig(context, "conf.json");
    }

    /**
     * Only the first entry is used. An empty list or a null first entry throws, which sends the
     * chain to loadCachedConfig. A valid config is saved before it is returned.
     */
    private DeviceConfig extractConfig(List list) {
        if (list.isEmpty() || list.get(0) == null) {
            throw new NullPointerException("device config is null");
        }
        DeviceConfig config = (DeviceConfig) list.get(0);
        updateManager.saveDeviceConfig(config);
        return config;
    }

    private void checkConnection() {
        if (!isNetworkConnected) {
            showDefaultError();
        } else {
            connectDevice();
        }
    }

    /**
     * Handed to the beacon verifier as a supplier, so it reads the current field value on each
     * call.
     */
    private Device getCurrentDevice() {
        return device;
    }

    private static void logObserveDeviceError(Throwable e) {
        Logger.error("MainViewModel::observerDevice " + e);
    }

    /**
     * The Throwable parameter is unused. It lets the same helper fit the error and completion
     * callbacks of a command.
     */
    private static void respondOk(CommandCallback callback, Throwable e) {
        callback.onResult(CommandExecution.RESPONSE_OK);
    }

    private void onRefreshSubscribe(Disposable subscription) {
        showLoading();
    }

    private static void respondError(CommandCallback callback, Throwable e) {
        callback.onResult(CommandExecution.RESPONSE_ERROR);
    }

    /**
     * Registers under the current uuid and sends the feature flag along.
     */
    private SingleSource<DeviceRest> requestDeviceRegistration() {
        return requestProxy.registerDevice(getOrCreateUuid(), isFeatureEnabled.get());
    }

    /**
     * Uploads what the Esper info source emits under the request UUID, and drops the replies and
     * errors.
     */
    private void reportEsperInfo() {
        addDisposable(esperInfoSource.getEsperInfo()
                .flatMapSingle(this::uploadEsperInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(MainViewModel::onEsperReported, MainViewModel::onEsperError));
    }

    /**
     * Null unless the device asks to show the powered-by mark. Then it is the config's value, or a
     * default object when the config has none.
     */
    private PowerByMelriZo getPowerBy() {
        Device current = this.device;
        PowerByMelriZo powerBy = null;
        if (current != null && current.isShowMelrizo()) {
            AppConfig config = this.appConfig;
            if (config != null) {
                powerBy = config.powerbyMelriZo;
            }
            if (powerBy == null) {
                powerBy = new PowerByMelriZo();
            }
        }
        return powerBy;
    }

    /**
     * With the persistUuid resource on, the stored id is reused and written back. When none is
     * stored, a new one is generated and saved, so later calls return it. With persistence off,
     * the factory is asked for a new id on every call.
     */
    private String getOrCreateUuid() {
        boolean persistUuid = context.getResources().getBoolean(AppBoolResources.persistUuid);
        String uuid;
        if (persistUuid) {
            uuid = DeviceIdStore.readUuid(context);
        } else {
            uuid = null;
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = deviceIdFactory.newId().toString();
        }
        if (persistUuid) {
            DeviceIdStore.writeUuid(context, uuid);
        }
        return uuid;
    }

    /**
     * Resets the error and title but leaves isMessageVisible as it is.
     */
    private void clearError() {
        errorObject.set(null);
        title.set(null);
    }

    /**
     * With a complete request and pairing ready, it reports the screen, loads the config and
     * starts work. Otherwise pairing starts through startPairing.
     */
    private void connectDevice() {
        if (isDeviceRequested() && isPairingReady()) {
            reportScreenInfo();
            loadDeviceConfig();
            runAppWorking();
        } else {
            startPairing();
        }
    }

    private void observeDevice() {
        Disposable current = this.deviceSubscription;
        if (current != null) {
            current.dispose();
        }
        this.deviceSubscription = updateManager.observeDevice()
                .observeOn(Schedulers.mainThread())
                .subscribe(this::bindDeviceSafely, MainViewModel::logObserveDeviceError);
    }

    /**
     * True for a 403 response whose error body also carries 403, or when a
     * CertificateNotYetValidException appears anywhere in the cause chain. Registration uses it to
     * pick the clock messages.
     */
    private boolean isNetworkError(Throwable e) {
        if (e instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) e;
            if (retrofitException.getKind() == RetrofitException.Kind.HTTP_403_WITH_DATA
                    && retrofitException.getErrorBody() != null && retrofitException.getErrorBody().error == 403) {
                return true;
            }
        }
        // A device clock set in the past makes server certificates look not yet valid
        do {
            if (e instanceof CertificateNotYetValidException) {
                return true;
            }
            e = e.getCause();
        } while (e != null);
        return false;
    }

    /**
     * Unlike registration, auto-pair has no retry limit: every error other than no-device is
     * retried after four seconds.
     */
    private Publisher<?> retryAutoPair(Throwable e) {
        if (isNoDeviceError(e)) {
            return Flowable.error(e);
        }
        return Flowable.timer(4L, TimeUnit.SECONDS);
    }

    /**
     * The auto-pairing URL is published only when the showAutoPairingUrl resource is on. The
     * screen-share state is updated last, once content is hidden.
     */
    private void showPairingCode() {
        isMessageVisible.set(true);
        pairingCode.set(deviceRequest.pairingCode);
        if (context.getResources().getBoolean(AppBoolResources.showAutoPairingUrl)) {
            autoPairingUrl.set(deviceRequest.autoPairingUrl);
        }
        isContentVisible.set(false);
        isPairingVisible.set(false);
        updateScreenShare();
    }

    /**
     * A slide duration or API timeout of zero or less leaves the stored value. The worker gets the
     * new config, the version check may show a message and the view receives the converted
     * AppConfig.
     */
    private void applyDeviceConfig(DeviceConfig config) {
        if (config == null) {
            return;
        }
        appConfig = config.convertToAppConfig();
        if (config.getSlideDuration() > 0) {
            settingsStore.setSlideDuration(config.getSlideDuration());
        }
        if (config.getApiTimeout() > 0) {
            settingsStore.setApiTimeout(config.getApiTimeout());
        }
        appWorkerController.setConfig(config);
        checkMinVersion();
        MainView view = getView();
        if (view != null) {
            view.onAppConfigChanged(appConfig);
        }
    }

    /**
     * Redraws content for standalone or paired devices. An unpaired device stays on its pairing
     * screen.
     */
    public void refreshContent() {
        if (isStandalone) {
            showStandalone();
        } else if (isPairedDevice()) {
            applyDeviceStatus(false);
        }
    }

    /**
     * A null reason keeps the current one.
     */
    public void setLaunchReason(String launchReason) {
        if (launchReason != null) {
            this.launchReason = launchReason;
        }
    }

    /**
     * Leaving standalone mode also stops running work and calls checkConnection, so pairing or
     * work restarts from the current connection state.
     */
    public void setStandalone(boolean isStandalone) {
        this.isStandalone = isStandalone;
        restoreState();
        if (!isStandalone) {
            cancelAppWorking();
            checkConnection();
        }
    }

    /**
     * In the foreground, it asks the worker controller to recover with the current intervals when
     * online and requested. It redraws content when the view has no fragment and the device is
     * standalone or paired.
     */
    public void checkAndRecoverAppWorking(boolean isNoFragment) {
        Logger.debug("MainViewModel::checkAndRecoverAppWorking " + sessionId + ", mIsForeground: " + isForeground
                + ", isNetworkConnected: " + isNetworkConnected + ", isDeviceRequested: " + isDeviceRequested()
                + ", isDevicePaired: " + isPairedDevice() + ", isNoFragment: " + isNoFragment);
        if (isForeground) {
            if (isNetworkConnected && isDeviceRequested()) {
                int primaryInterval = getPrimaryInterval();
                int configInterval = getConfigInterval();
                boolean intervalEnabled = isIntervalEnabled();
                int secondaryInterval = getSecondaryInterval();
                appWorkerController.recover(new AppWorkerController.Params(deviceRequest.UUID, intervalEnabled,
                        primaryInterval, configInterval, secondaryInterval, isPairingVisible));
            }
            if (isNoFragment && (isStandalone || isPairedDevice())) {
                refreshContent();
            }
        }
    }

    /**
     * Explicit player data is applied only for a paired device, without animation.
     */
    public void showPlayerData(PlayerData data) {
        if (isPairedDevice()) {
            applyDeviceStatus(false, data);
        }
    }

    /**
     * Does nothing before the device has registered (no deviceRequest). The fetched device is
     * saved through the store, and the result is ignored here.
     */
    public void reloadDevice() {
        if (deviceRequest == null) {
            return;
        }
        addDisposable(requestProxy.fetchDevice(deviceRequest.UUID)
                .flatMap(this::saveDeviceRest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onReloadDeviceSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(MainViewModel::onDeviceReloaded));
    }

    /**
     * When the requested setting differs from the device flag, the server is updated first, and
     * the worker is requested only after it answers. With no device or no difference, the worker
     * is requested at once.
     */
    public void updateAutoUpdate(AutoUpdate update) {
        boolean off = update.isOff();
        Device current = this.device;
        if (current != null && off != current.isDisableAutoUpdate()) {
            UpdateDeviceFeature feature = new UpdateDeviceFeature();
            feature.isDisableAutoUpdate = off;
            addDisposable(requestProxy.updateFeature(deviceRequest.UUID, feature)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.mainThread())
                    .doOnSubscribe(this::onUpdateAutoUpdateSubscribe)
                    .doFinally(this::hideLoading)
                    .subscribe(rest -> onAutoUpdateSaved(update, rest)));
        } else {
            UpdateAppWorker.requestWork(context, update);
        }
    }

    /**
     * The local setting is saved first. The server then gets the inverted flag: enabled true sends
     * disabled false. The reply is ignored.
     */
    public void setDownloadingStatusEnabled(boolean enabled) {
        settingsStore.setDownloadingStatusEnabled(enabled);
        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.isDownloadingStatusDisabled = !enabled;
        addDisposable(requestProxy.updateFeature(deviceRequest.UUID, feature).subscribeOn(Schedulers.io()).subscribe());
    }

    /**
     * The host is passed on only while the bound device has syncPlay on.
     */
    public void setSyncHost(Host host) {
        Device current = this.device;
        if (current != null && current.syncPlay) {
            syncPlayManager.setHost(host);
        }
    }

    @Override
    public void onReloadRequested() {
        if (!isForeground) {
            return;
        }
        MainView view = getView();
        if (view != null) {
            view.onReloadRequested();
        }
    }

    public void updateScreenSize(int width, int height) {
        addDisposable(requestProxy.updateScreenSize(deviceRequest.UUID, width, height)
                .subscribeOn(Schedulers.io())
                .subscribe(MainViewModel::onScreenSizeUpdated, MainViewModel::onScreenSizeError));
    }

    /**
     * Accepts the refresh command only in the foreground with a device. Stored data is cleared,
     * the caller gets RESPONSE_OK as soon as clearing completes, and two seconds later onRefreshed
     * relaunches or reloads. A clearing error answers RESPONSE_ERROR. A rejected command gets
     * RESPONSE_ERROR and false.
     */
    @Override
    public boolean onRefreshCommand(CommandCallback callback) {
        if (isForeground && device != null) {
            addDisposable(updateManager.clearData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.mainThread())
                    .doOnComplete(() -> respondOk(callback, null))
                    .delay(2L, TimeUnit.SECONDS)
                    .observeOn(Schedulers.mainThread())
                    .doOnSubscribe(this::onRefreshSubscribe)
                    .doFinally(this::hideLoading)
                    .subscribe(this::onRefreshed, e -> respondError(callback, e)));
            return true;
        }
        callback.onResult(CommandExecution.RESPONSE_ERROR);
        return false;
    }

    /**
     * The local setting and the offline timer change at once. The server feature follows in the
     * background, and its reply is ignored.
     */
    public void setOfflineIndicatorEnabled(boolean enabled) {
        settingsStore.setOfflineIndicatorEnabled(enabled);
        updateOfflineTimer(enabled);
        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.isDisplayOfflineIndicator = enabled;
        addDisposable(requestProxy.updateFeature(deviceRequest.UUID, feature).subscribeOn(Schedulers.io()).subscribe());
    }

    @Override
    public void onComCommand(ComConnection connection, List commands, CommandCallback callback) {
        comController.sendCommand(connection, commands, callback);
    }

    /**
     * Clears the stored data, then reloadApp reconnects and redraws.
     */
    public void resetApp() {
        addDisposable(updateManager.clearData()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onClearSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::reloadApp));
    }

    /**
     * The position is passed on only while the bound device has syncPlay on, keyed by this
     * sessionId.
     */
    public void setSyncPosition(int position) {
        Device current = this.device;
        if (current != null && current.syncPlay) {
            syncPlayManager.setPosition(sessionId, position);
        }
    }

    @Override
    public void onScreenStateChanged(boolean on) {
        if (on) {
            screenController.onScreenOn();
        } else {
            screenController.onScreenOff();
        }
    }

    /**
     * Loads the display form of the stored server URL off the main thread and shows it in the
     * view.
     */
    public void loadServerUrl() {
        addDisposable(Single.fromCallable(this::getServerUrlText)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onLoadServerUrlSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::onServerUrlLoaded));
    }

    @Override
    public void onContentChanged() {
        if (!isForeground) {
            return;
        }
        refreshContent();
    }

    /**
     * Sends the state under getOrCreateUuid rather than the request UUID, and ignores the reply.
     */
    public void sendDeviceState(int value) {
        addDisposable(requestProxy.sendDeviceState(getOrCreateUuid(), value).subscribeOn(Schedulers.io()).subscribe());
    }

    /**
     * Clears the stored data, waits half a second, then relaunches or reloads through
     * onServerChanged.
     */
    public void changeServer() {
        addDisposable(updateManager.clearData()
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onChangeServerSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::onServerChanged));
    }

    /**
     * Saves the host, then waits one second before the view is told.
     */
    public void saveServerUrl(String serverUrl) {
        addDisposable(Single.fromCallable(() -> saveServerHost(serverUrl))
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onSaveServerUrlSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::onServerUrlSaved));
    }

    @Override
    public void onPlayerDataChanged(PlayerData data) {
        if (!isForeground) {
            return;
        }
        showPlayerData(data);
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public void onViewRefreshRequested() {
        MainView view = getView();
        if (view != null) {
            view.resetPlayer();
        }
    }

    /**
     * Prefers the registered UUID. Without a request or with an empty UUID, it falls back to
     * getOrCreateUuid.
     */
    public String getUuid() {
        DeviceRequest request = this.deviceRequest;
        return request != null && !TextUtils.isEmpty(request.UUID) ? this.deviceRequest.UUID : getOrCreateUuid();
    }

    /**
     * The Esper service gets the overlay state after the content is redrawn.
     */
    @Override
    public void onOverlayChanged() {
        if (!isForeground) {
            return;
        }
        refreshContent();
        esperService.update(device, overlayController.getState());
    }

    /**
     * The three interval getters and isIntervalEnabled derive their values through LaunchHelper
     * from appConfig, and from the device where it is passed.
     */
    public int getConfigInterval() {
        return LaunchHelper.getConfigInterval(appConfig);
    }

    @Override
    public String getTextMessage() {
        return (String) textMessage.get();
    }

    public int getSecondaryInterval() {
        return LaunchHelper.getSecondaryInterval(device, appConfig);
    }

    @Override
    public void onNotice(String message, boolean show) {
        MainView view = getView();
        if (view != null) {
            view.showExitMessage(message, show);
        }
    }

    public int getPrimaryInterval() {
        return LaunchHelper.getPrimaryInterval(device, appConfig);
    }

    @Override
    public void onScheduleChanged() {
        if (isForeground && device != null) {
            refreshContent();
        }
    }

    @Override
    public void onSyncPlayReady() {}

    /**
     * Null without a device. Otherwise it combines the device with the worker state, worker info
     * and overlay info.
     */
    public DeviceSnapshot getSnapshot() {
        if (device == null) {
            return null;
        }
        DeviceSnapshot snapshot = new DeviceSnapshot();
        snapshot.device = device;
        snapshot.workerState = appWorkerController.getWorkerState();
        snapshot.workerInfo = appWorkerController.getWorkerInfo();
        snapshot.overlayInfo = overlayController.getOverlayInfo();
        return snapshot;
    }

    /**
     * The changed flag is not read. Every notification in the foreground refreshes storage,
     * provisioning when enabled, and content.
     */
    @Override
    public void onStorageChanged(boolean changed) {
        if (!isForeground) {
            return;
        }
        storageMonitor.refresh();
        if (isFeatureEnabled.get() && !isImageEnabled) {
            provisioningController.refresh();
        }
        refreshContent();
    }

    public boolean isIntervalEnabled() {
        return LaunchHelper.isIntervalEnabled(device, appConfig);
    }

    /**
     * Redraws the device-dependent UI and refreshes the media and overlay controllers without
     * binding a new device.
     */
    @Override
    public void onDeviceUpdated() {
        if (!isForeground) {
            return;
        }
        notifyDeviceChanged();
        mediaController.refresh();
        overlayController.refresh();
    }

    /**
     * COM messages go out only with the feature flag on and a bound device.
     */
    public void sendComMessage(String target, String command, String payload) {
        if (isFeatureEnabled.get() && device != null) {
            comController.sendMessage(target, command, payload);
        }
    }

    /**
     * Hides the content and shows the admin-connected error with its count, but only when
     * canShowAdminState allows it.
     */
    @Override
    public void onAdminConnected(int count) {
        if (canShowAdminState()) {
            isContentVisible.set(false);
            showError(ErrorObject.createAdminConnected(count));
        }
    }

    /**
     * Only real transitions in the foreground are handled; a repeated value changes nothing.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (isForeground && this.isNetworkConnected != connected) {
            Logger.error("MainViewModel::onNetworkChange " + sessionId + ", " + connected);
            this.isNetworkConnected = connected;
            if (connected) {
                Toast.makeText(context, context.getResources().getString(ResString.networkConnected),
                        Toast.LENGTH_LONG).show();
                clearError();
                // On reconnect the screen is restored before connectDevice, so pairing or work
                // starts from the restored state.
                restoreState();
                connectDevice();
                preloadPlaylist();
                deviceReporter.report("network_change");
            } else {
                showDefaultError();
                cancelAppWorking();
                cancelPreload();
                analytics.onOffline();
            }
            // Evaluated after the flag changes: a disconnect with the indicator on starts the
            // one-minute timer, and a reconnect cancels it.
            updateOfflineTimer(settingsStore.isOfflineIndicatorEnabled());
            esperService.onNetworkChanged(connected);
            analytics.logEvent("network_changed");
        }
    }

    /**
     * A toast is shown only when Wi-Fi goes from disabled to enabled, and only when the notice
     * setting is on.
     */
    @Override
    public void onStateChanged(int oldState, int newState) {
        if (!isForeground) {
            return;
        }
        if (oldState == WifiManager.WIFI_STATE_DISABLED && newState == WifiManager.WIFI_STATE_ENABLED && settingsStore.isStateNoticeEnabled()) {
            Toast.makeText(context, context.getResources().getString(ResString.stateChangeNotice),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Under the same conditions as onAdminConnected, the normal screen comes back with the offline
     * error on top.
     */
    @Override
    public void onAdminDisconnected(int count) {
        if (canShowAdminState()) {
            restoreState();
            showDefaultError();
        }
    }

    /**
     * Stores the launch reason under the "launch_reason" key.
     */
    public void saveState(Bundle outState) {
        outState.putString("launch_reason", launchReason);
    }

    /**
     * The intervals (seconds) are set on the server; the device it returns is saved, and binding
     * it restarts the work with them.
     */
    public void setIntervals(int primaryInterval, int secondaryInterval) {
        addDisposable(requestProxy.updateIntervals(getUuid(), primaryInterval, secondaryInterval)
                .flatMap(this::saveDeviceRest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onReloadDeviceSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(MainViewModel::onDeviceReloaded, MainViewModel::onRequestIgnored));
    }

    /**
     * Uploads the log files to the server, one after the other.
     */
    public void sendLogs() {
        // Only files ending in .log in the LOG folder are taken. listFiles returns null when the
        // folder is missing, which returns early like an empty folder.
        File[] files = new File(Logger.getLogDir() + "/LOG").listFiles((dir, name) -> name.endsWith(".log"));
        if (files == null || files.length == 0) {
            return;
        }
        String uuid = getUuid();
        addDisposable(Observable.fromArray(files)
                .concatMapCompletable(file -> requestProxy.uploadLogs(uuid, file))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(this::onRefreshSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(() -> Logger.debug("MainViewModel::sendLogs done"), MainViewModel::onRequestIgnored));
    }

    public void setSaveMode(boolean enabled) {
        settingsStore.setSaveMode(enabled);
    }

    public void setShowInfo(boolean enabled) {
        settingsStore.setShowInfo(enabled);
    }

    public void setVolume(int volume) {
        playbackManager.setVolume(volume);
    }

    /**
     * A new option was selected: the content is drawn again with it.
     */
    public void applySelection() {
        refreshContent();
    }

    /**
     * The name is kept locally at once and sent to the server; the device it returns is saved.
     */
    public void updateName(String name) {
        // The name is saved locally before the request, so it stays even when the server call
        // fails.
        settingsStore.setDeviceName(name);
        addDisposable(requestProxy.updateDeviceName(getUuid(), name)
                .flatMap(this::saveDeviceRest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(MainViewModel::onDeviceReloaded, MainViewModel::onRequestIgnored));
    }

    /**
     * An action from the kiosk module shown over the player: "close" closes its screen, "end"
     * ends the kiosk session.
     */
    public void handleKioskAction(String moduleId, String action, String data) {
        Logger.debug("MainViewModel::handleKioskAction " + moduleId + " " + action + " " + data);
        if ("close".equals(action)) {
            playerManager.closeScreen();
        } else if ("end".equals(action)) {
            playerManager.endSession();
        }
    }

    /**
     * The options to pick from are the Bluetooth devices bonded to this player.
     */
    private void loadOptions() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which leaves the list
        // empty.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<Option> options = new ArrayList<>();
        try {
            if (adapter != null && adapter.getBondedDevices() != null) {
                for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                    options.add(new Option(bonded.getAddress(), bonded.getName()));
                }
            }
        } catch (SecurityException e) {
            // From Android 12 the bonded devices are listed only with BLUETOOTH_CONNECT granted.
            Logger.error("MainViewModel::loadOptions " + e.getMessage());
        }
        // The options are set even when empty or when listing failed, which replaces the previous
        // list.
        optionList.setOptions(options);
    }

    /**
     * Its start time is filled in by the screen.
     */
    public PerformanceInfo getPerformanceInfo() {
        PerformanceInfo info = new PerformanceInfo();
        info.snapshot = getSnapshot();
        return info;
    }

    /**
     * The device's lockdown flag, as LiveData for the screen's drawer.
     */
    public static class LockdownStatus {
        /**
         * Starts as false, so observers see "not locked" before the first device arrives.
         */
        private final MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);

        public LiveData<Boolean> getLiveData() {
            return liveData;
        }

        /**
         * Posts only a real change, so observers are not woken for the same value.
         * LiveData.setValue must run on the main thread.
         */
        void set(boolean locked) {
            if (!Objects.equals(liveData.getValue(), locked)) {
                liveData.setValue(locked);
            }
        }
    }
}
