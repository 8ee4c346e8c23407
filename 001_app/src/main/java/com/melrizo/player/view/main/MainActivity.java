/*
 * Runs the player's main screen: it hosts the content player in one container, a settings drawer
 * of toggles and dialogs, and the status and footer views, and turns the view model's MainView
 * callbacks into fragment swaps and dialogs. onCreate links the view model's player manager, media
 * controller and camera controller to this activity, builds the drawer, and may run a 45-second
 * startup countdown whose outcome becomes the auto-start setting. onStart starts a recovery check
 * and an optional reload timer, and onStop tears both down; many callbacks do nothing unless
 * isStarted was set between those two. Lockdown state, fed by device updates and the lockdown
 * controller, keeps the drawer locked and may start lock task mode, while key, touch and focus
 * events keep the system UI hidden and send remote keys to the drawer or the player fragment.
 */
package com.melrizo.player.view.main;

import app.dialog.AutoUpdateDialog;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CountdownDialog;
import app.dialog.IntervalDialog;
import app.dialog.MessageDialog;
import app.dialog.ModeSelectDialog;
import app.dialog.OptionListDialog;
import app.dialog.RotationDialog;
import app.dialog.SerialPortDialog;
import app.dialog.ServerSettingsDialog;
import app.dialog.StorageDialog;
import app.dialog.SyncModeDialog;
import app.dialog.PrefilledTextInputDialog;
import app.dialog.TimeoutDialog;
import app.dialog.UpdateIntervalDialog;
import app.dialog.UpdateTimeDialog;
import app.dialog.VideoSettingsDialog;

import app.kiosk.KioskPlayerController;

import app.mainscreen.DaggerMainComponent;
import app.mainscreen.MainComponent;
import app.mainscreen.MainModule;
import app.mainscreen.MainView;
import app.player.PlayerFactory;
import app.mainscreen.SettingsAdapter;
import app.mainscreen.WebViewFragment;
import app.slide.fragment.MusicDuckListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.stats.PerformanceInfo;

import com.melrizo.player.App;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.AppInitializer;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.LockdownController;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.PowerHelper;
import com.melrizo.player.util.PowerOnScheduler;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.BaseMvvmActivity;
import com.melrizo.player.view.base.BasePlayerFragment;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.troubleshooting.wizard.WizardFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.FeatureRest;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.LaunchReason;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.Resource;
import com.melrizo.player.vo.UserExitType;

import app.resource.AppBoolResources;
import app.resource.AppIdResources;
import app.resource.DeviceState;
import app.resource.ResDrawables;
import app.resource.ResIds;
import app.resource.ResString;

import app.settings.AppSettings;

import app.navigation.FragmentNavigator;

import app.playback.PlaybackManager;

import app.remote.RemoteCommandListener;

import app.resume.ResumePositionStore;

import scheduling.SchedulerProvider;

import app.webpage.WebPageFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import repository.DeviceStore;

import app.device.DeviceInfo;
import app.device.DeviceInfoProvider;

import app.databinding.views.MainBinding;
import app.databinding.views.PropertyCallback;

/**
 * The activity is its own listener for the dialogs, power helper and remote commands it creates,
 * so each dialog's callbacks come back to the overrides below. It also acts as the Runnable that
 * the handler posts to re-hide the system UI.
 */
public class MainActivity extends BaseMvvmActivity
        implements MainView,
        AdapterView.OnItemClickListener,
        ServerSettingsDialog.ModeListener,
        RotationDialog.RotationListener,
        PowerHelper.StateListener,
        RemoteCommandListener,
        VideoSettingsDialog.OnSaveListener,
        PowerHelper.EventListener,
        ModeSelectDialog.OnModeListener, CountdownDialog.CountdownListener {

    /**
     * Carries the startup countdown outcome from onAccept, onDecline and onCountdownTick to the
     * subscriber that checkStartupPermission adds. Being a PublishSubject, it only delivers values
     * pushed after that subscription exists.
     */
    private final PublishSubject<Boolean> countdownResult = PublishSubject.create();
    /**
     * Used only to post this activity's run(), which hides the system UI again;
     * onWindowFocusChanged and onStop remove pending posts.
     */
    private final Handler handler = new Handler();
    /**
     * Schedules the power-on time: refreshed in onStart and after the 999 result, cancelled in
     * onStop, and given the picked time by onTimeSet.
     */
    private final PowerOnScheduler timeHelper = new PowerOnScheduler();

    /**
     * The activity registers itself with this helper as both state and event listener in onCreate.
     */
    public final PowerHelper powerHelper = new PowerHelper();

    @Inject MainViewModel viewModel;
    @Inject AppSettings settings;
    @Inject DeviceStore autoUpdateManager;
    @Inject SchedulerProvider schedulers;
    @Inject DeviceState deviceState;
    @Inject DeviceInfoProvider deviceInfo;

    /**
     * Created at the end of onCreate, so onStop and the drawer-opening paths assume onCreate has
     * finished.
     */
    private LockdownController lockController;

    /**
     * Built in onCreate over the binding's player container; it starts, opens and updates kiosk
     * sessions and is released in onDestroy and by releasePlayer.
     */
    public KioskPlayerController playerController;

    /**
     * Kept so that onDestroy can remove the same callback from viewModel.textMessage that
     * setupDrawer added.
     */
    private PropertyCallback textBinding;
    /**
     * Reload timer from scheduleRepeat; null when no reload interval is set or after
     * cancelRepeatTimer.
     */
    private Disposable periodicSubscription;
    /**
     * Recovery check timer from startRecoveryTimer, held only between onStart and onStop.
     */
    private Disposable statusSubscription;
    /**
     * Holds the countdown result subscription; disposed in onDestroy.
     */
    private CompositeDisposable disposables;
    /**
     * The one-second countdown ticker; disposed when the countdown is accepted, declined or
     * reaches zero, and again in onDestroy.
     */
    private Disposable countdownSubscription;

    /**
     * Kept so a second tap on the power-on schedule item does not open a second picker while one
     * is showing.
     */
    private TimePickerDialog timePickerDialog;

    /**
     * True from the moment printWebView hands a job to the print service until the next onStart,
     * onResume or onStop resets it.
     */
    public boolean printing;

    /**
     * Set in onStart and cleared in onStop; kiosk calls, auto-update changes, setting refreshes
     * and delayed reloads are dropped while it is false.
     */
    private boolean isStarted;
    /**
     * Current lockdown state as last applied by updateLockdownState; it controls the drawer lock,
     * back key handling and the password prompt.
     */
    private boolean isLockdown;

    /**
     * Uptime in milliseconds taken in onCreate; getPerformanceInfo stamps it onto each
     * PerformanceInfo it returns.
     */
    private long startTime;
    /**
     * Cast from the binding's drawer layout in setupDrawer; it also reports swipes made while the
     * drawer is locked.
     */
    private CustomDrawerLayout drawerLayout;

    /**
     * The exit message dialog that is currently shown, if any; showExitMessage reuses it and
     * dismissMessageDialog clears it.
     */
    private MessageDialog messageDialog;

    // Sync mode picks come here, apart from the server mode picks of onModeSelected(int).
    private final SyncModeDialog.HostSelectionListener syncModeListener = new SyncModeDialog.HostSelectionListener() {
        // A new sync mode only changes what the drawer items show, so the adapter is redrawn when
        // it exists.
        @Override
        public void onModeSelected(int newMode) {
            if(settingsAdapter != null) {
                settingsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHostChosen(Host host) {
            onSyncHostSelected(host);
        }
    };

    /**
     * Set in setupDrawer after the drawer listener is added; that listener reads it only when the
     * drawer opens or closes, after setup has finished.
     */
    private ListView drawerList;

    private SettingsAdapter settingsAdapter;
    public final PlayerFactory playerFactory = new PlayerFactory();

    /**
     * Set when toggleCamera asks for the camera permission and cleared on any permission result.
     */
    private boolean pendingCameraPermission = false;

    /**
     * Created lazily by getResumePositionStore.
     */
    private ResumePositionStore resumePositionStore;

    /**
     * Whenever the system bars change visibility, onSystemUiChanged decides whether to hide them
     * again.
     */
    private void registerSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
            MainActivity.this.onSystemUiChanged(visibility)
        );
    }

    private void unregisterSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    private void onSystemUiChanged(int visibility) {
        // The fullscreen flag being clear means the status bar has come back; it is hidden again
        // unless immersive mode is suspended.
        if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            if(!immersiveSuspended) {
                hideSystemUi();
            }
        }
    }

    /**
     * On Android M and later, when the app may not draw overlays, opens the system page for
     * granting that. It does so only if some activity can handle the intent, so devices without
     * that page do not crash. The result returns to onActivityResult under request code 999.
     */
    private void requestOverlayPermission() {
        if(AppExecutors.isAtLeastM()) {
            if(Settings.canDrawOverlays(this) == false) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                if(i.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(i, 999);
                }
            }
        }
    }

    /**
     * The player fragment is found by the tag every fragment swap here uses. Fragments that are
     * not BasePlayerFragment ignore the visibility change.
     */
    private void notifyPlayerVisibility(boolean isVisible) {
        Fragment mainPlayerFragment = getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        if (mainPlayerFragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) mainPlayerFragment).setVisible(isVisible);
        }
    }

    /**
     * Passes music ducking on to the main player fragment only when that fragment implements
     * MusicDuckListener.
     */
    private void onMusicOverlayChanged(boolean active) {
        Fragment mainPlayerFragment = getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        if (mainPlayerFragment instanceof MusicDuckListener) {
            ((MusicDuckListener) mainPlayerFragment).onDuckChanged(active);
        }
    }

    /**
     * Runs at most once per install: once startup checked is stored, nothing happens. When the
     * countdown is needed, the outcome later sets auto-start; when it is not, the check is marked
     * done at once and an explanatory message is shown.
     */
    private void checkStartupPermission() {
        if(settings.isStartupChecked() == false) {
            if(AppExecutors.needsStartupCountdown(this)) {
                startCountdown();

                // countdownResult carries the countdown outcome: TRUE when the countdown reaches
                // zero or is skipped, FALSE when it is cancelled. onCountdownResult stores that
                // value as the auto-start setting and marks the startup check as done.
                disposables.add(countdownResult.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(v -> onCountdownResult(v)));
            } else {
                settings.setStartupChecked(true);
                new MessageDialog(this, getString(ResString.startupCheckMessage)).show();
            }
        }
    }

    /**
     * Keeps the drawer items in step with the view model's lockdown LiveData; the adapter may
     * still be null if LiveData delivers before setupDrawer.
     */
    private void onLockdownChanged(Boolean locked) {
        if(settingsAdapter != null) {
            settingsAdapter.setLockdown(locked);
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the countdown dialog and ticks once per second on the main thread. The count lives in
     * a one-element array so the lambdas can change it. doOnNext decrements before each tick is
     * handled, so the first tick, after one second, shows 44, and the 45th tick, after 45 seconds,
     * shows 0 and ends the countdown.
     */
    private void startCountdown() {
        final CountdownDialog dialog = new CountdownDialog(this, false, this, settings.getDeviceName());
        dialog.show();

        final int[] count = new int[] {45};
        countdownSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> count[0] --)
                .subscribe(t -> {
                    onCountdownTick(dialog, count, t);
                });
    }

    /**
     * When the device is not yet standalone, a confirmation is shown, and only its onCancel
     * callback switches standalone on; onConfirm does nothing. When it is already standalone, it
     * is switched off at once with no dialog.
     */
    private void confirmRestart() {
        if(!settings.isStandalone()) {
            new ConfirmDialog(this, getString(ResString.standaloneConfirm), getString(ResString.cancel), getString(ResString.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    updateStandalone(true);
                }
            }).show();
        } else {
            updateStandalone(false);
        }
    }

    /**
     * The setting, the view model and the drawer adapter all get the same value, so the stored
     * setting, the behaviour and the drawer switch stay in step.
     */
    private void updateStandalone(boolean isStandalone) {
        settings.setStandalone(isStandalone);
        viewModel.setStandalone(isStandalone);
        settingsAdapter.setStandalone(isStandalone);
    }

    /**
     * Any earlier statusSubscription is handed dispose() before it is replaced, so calling this again
     * from onStart keeps a single subscription; onStop clears it through stopRecoveryTimer.
     */
    private void startRecoveryTimer() {
        if(statusSubscription != null) {
            statusSubscription.dispose();
        }

        // The first check runs one minute after the start and then every 15 minutes, on the main
        // thread.
        statusSubscription = Observable.interval(1L, 15L, TimeUnit.MINUTES)
                .observeOn(schedulers.mainThread())
                .subscribe(t -> refreshOnTimer(t));
    }

    /**
     * Cancels the old timer first, so each call leaves at most one reload timer. A reload interval
     * of zero or less means no timer; for example an interval of 30 gives a check every 30 minutes
     * that reloads only when the device has video.
     */
    private void scheduleRepeat() {

        cancelRepeatTimer();

        int delay = settings.getReloadInterval();
        if(delay > 0) {
            // create new timer
            periodicSubscription = Observable.interval(delay, TimeUnit.MINUTES)
                    .observeOn(schedulers.mainThread())
                    .subscribe(t -> reloadIfVideo(t));
        }
    }

    private void cancelRepeatTimer() {
        if(periodicSubscription != null) {
            periodicSubscription.dispose();
            periodicSubscription = null;
        }
    }

    private void stopRecoveryTimer() {
        if(statusSubscription != null) {
            statusSubscription.dispose();
            statusSubscription = null;
        }
    }

    /**
     * Skipped while the activity is stopped or finishing. The view model is told whether fragment
     * state has already been saved, which bears on whether fragment transactions are allowed.
     */
    private void refreshOnTimer(Long tick) {
        if(isStarted && !isFinishing()) {
            if(viewModel != null) {
                viewModel.checkAndRecoverAppWorking(FragmentNavigator.wasStateSaved(getSupportFragmentManager()));
            }
        }
    }

    /**
     * Safe to call before setupDrawer, since it returns while the drawer is null. Lockdown or app
     * pinning locks the drawer closed and shuts it if it is open; otherwise the drawer is
     * unlocked.
     */
    private void updateDrawerLock() {
        if(drawerLayout == null) {
            return;
        }

        if(isLockdown || AppExecutors.isAppPinned(this)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if(drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Lock task mode starts or stops only when no SDK is reported and the useLockTask resource is
     * true; the drawer lock follows the new state in every case.
     */
    public void updateLockdownState(boolean isLockdown) {
        this.isLockdown = isLockdown;

        boolean hasEsperSdk = settings.hasEsperSdk();
        Logger.error("MainActivity::updateLockdownState isLocked: " + isLockdown + ", isHasEsperSDK: " + hasEsperSdk);

        if(!hasEsperSdk && getResources().getBoolean(AppBoolResources.useLockTask)) {
            if (this.isLockdown) {
                AppExecutors.startLockTask(this);
            } else {
                AppExecutors.stopLockTask(this);
            }
        }

        updateDrawerLock();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is already injected here; the base class's onCreate, called just above,
        // builds and injects the component.
        Logger.error("MainActivity::onCreate " + viewModel.sessionId);

        // The launch reason comes from an intent extra and may be null when the activity was
        // started without it.
        String launchReason = getIntent().getStringExtra(LaunchHelper.EXTRA_LAUNCH_REASON);
        viewModel.setLaunchReason(launchReason);

        AppInitializer.init();

        // The player manager reports visibility and asks for readiness through this activity, so
        // both reach the fragment currently tagged MainPlayerTag.
        playerController = new KioskPlayerController(viewModel.playerManager, getSupportFragmentManager(), ((MainBinding) binding).playerContainer);
        viewModel.playerManager.setVisibilityListener(isVisible -> notifyPlayerVisibility(isVisible));
        viewModel.playerManager.setReadyProvider(() -> isPlayerReady());
        viewModel.mediaController.setPlaybackListener(active -> onMusicOverlayChanged(active));

        this.powerHelper.setStateListener(this);
        this.powerHelper.setEventListener(this);

        requestOverlayPermission();
        startTime = SystemClock.uptimeMillis();

        ((MainBinding) binding).setViewModel(viewModel);
        ((MainBinding) binding).setActivity(this);

        // disposables must exist before checkStartupPermission runs below, because that method
        // adds the countdown result subscription to it; setupDrawer must also run first so
        // settingsAdapter is set when onCountdownResult refreshes it.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        setupDrawer();

        // When the startupCountdown resource is off, the check is simply marked done, so it never
        // runs later even if the resource changes.
        if(getResources().getBoolean(AppBoolResources.startupCountdown)) {
            checkStartupPermission();
        } else if(settings.isStartupChecked() == false) {
            settings.setStartupChecked(true);
        }

        hideSystemUi();
        registerSystemUiListener();

        // An intent with action KEEP_ON_TOP shows a long toast on creation; nothing else depends
        // on that action here.
        boolean isStart = "KEEP_ON_TOP".equals(getIntent().getAction());
        if (isStart) {
            Toast.makeText(this, ResString.keepOnTopMessage, Toast.LENGTH_LONG).show();
        }

        // Lockdown changes from LiveData refresh the drawer items, while the lockdown controller's
        // unlock unlocks the state and opens the drawer.
        viewModel.lockdownStatus.getLiveData().observe(this, locked -> onLockdownChanged(locked));
        this.lockController = new LockdownController(this, schedulers, settings);
        lockController.setOnUnlockListener(() -> unlockAndOpenDrawer());

        viewModel.cameraController.attach(this, ((MainBinding) binding).cameraPreview, this);
    }

    /**
     * Builds the drawer: its open and close behaviour, the header with the device's MAC address,
     * the settings adapter, the device name, the bound message text, the footer, the status bar
     * typeface and the error and network click handlers. onCreate calls it before the startup
     * check, so settingsAdapter is ready for onCountdownResult.
     */
    private void setupDrawer() {
        drawerLayout = ((MainBinding) binding).drawerLayout;
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Opening refreshes the item states and gives the list focus, so a remote's D-pad
            // moves through the items.
            public void onDrawerOpened(View drawerView) {
                settingsAdapter.refreshState();
                drawerList.requestFocus();
            }

            // Closing drops focus and the selection, so the next opening starts with no
            // highlighted item.
            public void onDrawerClosed(View drawerView) {
                drawerList.clearFocus();
                drawerList.setSelection(-1);
            }
        });

        // A swipe while the drawer is locked goes through the same lockdown and pinning checks as
        // the menu key.
        drawerLayout.setOnSwipeWhenLockListener(() -> checkAndOpenDrawer());

        drawerList = ((MainBinding) binding).drawerList;
        // inflate header view to listview
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ViewGroup headerView = (ViewGroup) layoutInflater.inflate(AppIdResources.drawerHeader, drawerList, false);

        // The header keeps its layout default when no device info is available.
        DeviceInfo deviceInfo = this.deviceInfo.getDeviceInfo();
        if(deviceInfo != null) {
            TextView deviceMacText = headerView.findViewById(ResIds.deviceTitle);
            deviceMacText.setText(getString(ResString.deviceLabel) + " " + "(" + deviceInfo.macAddress + ")");
        }


        // The header is added as not selectable. Because it takes list position 0, onItemClick
        // tells items apart by id and not by position.
        drawerList.addHeaderView(headerView, null, false);

        settingsAdapter = new SettingsAdapter(this, settings, autoUpdateManager, viewModel.cameraController, viewModel.optionList);
        drawerList.setAdapter(settingsAdapter);

        // set onItemClick to only list
        drawerList.setOnItemClickListener(this);
        TextBinder.setText(((MainBinding) binding).deviceNameText, settings.getDeviceName());

        // Ties the root view to viewModel.textMessage changes; onDestroy removes this same
        // callback.
        textBinding = new PropertyCallback(((MainBinding) binding).getRoot(), viewModel);
        viewModel.textMessage.addOnPropertyChangedCallback(textBinding);

        boolean hideFooter = getResources().getBoolean(AppBoolResources.hideFooter);
        findViewById(ResIds.footerLayout).setVisibility(hideFooter ? View.GONE : View.VISIBLE);

        // The thin typeface is loaded from assets and applied to the clock, date and network label
        // of the status bar.
        Typeface type = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        ((MainBinding) binding).statusBar.clockItem.text.setTypeface(type);
        ((MainBinding) binding).statusBar.dateItem.text.setTypeface(type);

        // setup typeface to item network
        ((MainBinding) binding).statusBar.networkItem.label.setTypeface(type);

        // set click
        findViewById(ResIds.errorImage).setOnClickListener(v -> onErrorImageClick(v));
        findViewById(ResIds.networkButton).setOnClickListener(v -> onNetworkClick(v));

        setupFooterText();

    }

    /**
     * Clears the current player and puts a VideoViewFragment in the player container.
     */
    @Override
    public void onInactiveAccount() {
        // app is inactive
        Logger.error("MainActivity::inactiveAccount");

        releasePlayer();
        FragmentNavigator.replace(getSupportFragmentManager(), new VideoViewFragment(), "MainPlayerTag", ((MainBinding) binding).playerContainer.getId());
    }

    /**
     * Builds the footer as prefix, a link-styled middle part (underlined and coloured) and a
     * suffix, with spaces around the middle part.
     */
    private void setupFooterText() {

        TextView footer = findViewById(ResIds.footerText);

        SpannableString preText = new SpannableString(getString(ResString.footerPrefix) + " ");

        SpannableString hereText = new SpannableString(getString(ResString.footerLink));
        hereText.setSpan(new UnderlineSpan(), 0, hereText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fs = new ForegroundColorSpan(Color.parseColor("#1a9ce8"));
        hereText.setSpan(fs, 0, hereText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString endText = new SpannableString(" " + getString(ResString.footerSuffix));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(preText);
        builder.append(hereText);
        builder.append(endText);

        footer.setText(builder);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // On gaining focus, the system UI is hidden one second later through run(); removing
        // earlier posts first keeps only one pending. Losing focus cancels the pending hide.
        if(hasFocus) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
            updateDrawerLock();
        } else {
            handler.removeCallbacks(this);
        }
    }


    /**
     * The Dagger component gets this activity through MainModule and the app-wide component, which
     * supplies the injected fields.
     */
    protected MainComponent createComponent() {
        return DaggerMainComponent.builder()
                .mainModule(new MainModule(this))
                .appComponent(App.get(this).getAppComponent())
                .build();
    }



    @Override
    protected Object onCreateComponent() {
        return createComponent();
    }

    @Override
    protected void onInjectComponent(Object component) {
        // The object must be the MainComponent that onCreateComponent built, or the cast fails.
        inject((MainComponent) component);
    }

    protected void inject(MainComponent component) {
        component.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.activityMain;
    }

    protected MainViewModel getViewModel() {
        return viewModel;
    }




    @Override
    protected BaseViewModel getBaseViewModel() {
        return getViewModel();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.error("MainActivity::onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);

        if(viewModel != null) {
            // Content is reloaded only when FragmentNavigator recorded that state had been saved,
            // which onSaveInstanceState marks before calling super.
            if(FragmentNavigator.wasStateSaved(getSupportFragmentManager())) {
                viewModel.refreshContent();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.error("MainActivity::onSaveInstanceState");
        // The saved-state mark is set before super saves, so later checks in refreshOnTimer and
        // onRestoreInstanceState can see it.
        FragmentNavigator.saveState(getSupportFragmentManager());
        super.onSaveInstanceState(outState);


        if(viewModel != null)
            viewModel.saveState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.error("MainActivity::onNewIntent " + viewModel.sessionId);
    }

    @Override
    public void onLowMemory() {
        Logger.error("MainActivity::onLowMemory");
        super.onLowMemory();

        App.getInstance().memoryManager.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.error("MainActivity::onTrimMemory " + level);
        super.onTrimMemory(level);


        // Determine which lifecycle or system event was raised.
        switch (level) {

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:

                App.getInstance().memoryManager.trimMemory();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        Logger.error("MainActivity::onStart " + viewModel.sessionId);
        // Marks the activity as started before the timers start, so their first callbacks pass the
        // isStarted checks.
        isStarted = true;
        printing = false;
        startRecoveryTimer();
        timeHelper.refresh();

        scheduleRepeat();

        // With no fragment attached yet, such as on a first start, the content is loaded now.
        if(getSupportFragmentManager().getFragments().isEmpty()) {
            viewModel.refreshContent();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        printing = false;

        Logger.error("MainActivity::onResume " + viewModel.sessionId);
        updateDrawerLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.error("MainActivity::onPause " + viewModel.sessionId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.error("MainActivity::onStop " + viewModel.sessionId);

        // Clearing isStarted makes late timer ticks, kiosk calls and delayed reloads do nothing
        // until the next onStart.
        isStarted = false;
        printing = false;

        handler.removeCallbacks(this);
        // Closes any lockdown prompt, so it does not stay over the screen after the activity is
        // stopped.
        lockController.dismiss();

        timeHelper.cancel();

        stopRecoveryTimer();
        cancelRepeatTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("MainActivity::onDestroy " + viewModel.sessionId);

        // Teardown here releases the text binding, system UI listener, player, camera and
        // subscriptions; the player cache is cleared last.
        viewModel.textMessage.removeOnPropertyChangedCallback(textBinding);
        unregisterSystemUiListener();

        releaseResources();

        playerController.release();
        viewModel.cameraController.release();

        if(disposables != null) {
            disposables.dispose();
        }
        // A countdown still running (the activity went before it ended) must not tick on.
        if(countdownSubscription != null) {
            countdownSubscription.dispose();
        }

        App.getInstance().playerCache.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 999 is the request code of requestOverlayPermission; the drawer and the power-on
        // schedule are refreshed with the newly granted state.
        if(requestCode == 999) {
            if(settingsAdapter != null) {
                settingsAdapter.refresh();

                timeHelper.refresh();
            }
        }
    }


    /**
     * Reload timer tick: the content is refreshed only when the activity is running and the
     * current device has video, so devices without video are never reloaded by the timer.
     */
    private void reloadIfVideo(Long tick) {
        if(!isStarted || isFinishing() || isDestroyed()) {
            return;
        }

        Resource resource = viewModel.getDevice();
        if(resource != null && resource.isHaveVideo()) {
            viewModel.refreshContent();
        }
    }


    /**
     * Dispatches drawer items by their id. Toggle items flip the stored setting and update the
     * switch or adapter in place; others open a dialog or call the view model. Every branch,
     * including unknown ids, ends by closing the drawer.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(id == ResIds.menuExit) {
            showExitDialog();
        } else if(id == ResIds.menuCheckUpdate) {
            checkAppUpgrade();

        } else if(id == ResIds.menuAutoStart) {
            // The switch is found in the tapped row and set directly, so it shows the new value at
            // once.
            SwitchCompat switchCompat = view.findViewById(ResIds.itemSwitch);
            boolean currValue = settings.isAutoStart();
            boolean newValue = !currValue;
            switchCompat.setChecked(newValue);
            settings.setAutoStart(newValue);

        } else if(id == ResIds.menuKeepScreenOn) {

            boolean currValue = settings.isKeepScreenOn();
            boolean newValue = !currValue;
            settings.setKeepScreenOn(newValue);

            settingsAdapter.setKeepScreenOn(newValue);
        } else if(id == ResIds.menuRotation) {
            RotationDialog dialog = new RotationDialog(this, settings, this);
            dialog.show();
        } else if(id == ResIds.menuShowClock) {
            SwitchCompat switchCompat = view.findViewById(ResIds.itemSwitch);

            boolean currValue = settings.isShowClock();
            boolean newValue = !currValue;
            switchCompat.setChecked(newValue);
            settings.setShowClock(newValue);
        } else if(id == ResIds.menuSerialPort) {
            SerialPortDialog dialog = new SerialPortDialog(this, App.getInstance().externalPortManager, App.getInstance().sensorPortManager);
            dialog.show();
        } else if(id == ResIds.menuRefreshDevice) {
            if(!AddressFormatter.isConnected()) {
                MessageDialog dialog = new MessageDialog(this, getString(ResString.noInternet));
                dialog.show();
            } else {
                // Only the dialog's onCancel callback reloads the device; onConfirm does nothing.
                ConfirmDialog dialog = new ConfirmDialog(this, getString(ResString.refreshDeviceTitle) + "\n" + getString(ResString.refreshDeviceMessage), getString(ResString.cancel), getString(ResString.ok), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        viewModel.reloadDevice();
                    }
                });
                dialog.show();
            }
        } else if(id == ResIds.menuPowerOnSchedule) {
            SwitchCompat switchCompat = view.findViewById(ResIds.itemSwitch);
            boolean currValue = settings.isPowerOnScheduled();
            boolean newValue = !currValue;
            switchCompat.setChecked(newValue);
            settings.setPowerOnScheduled(newValue);

            if(newValue) {
                // Turning the schedule on asks for a time unless a picker is already open; turning
                // it off cancels the scheduled power-on.
                if(timePickerDialog == null || !timePickerDialog.isShowing()) {
                    showTimePicker();
                }
            } else {
                timeHelper.schedule(false, null);
            }

        } else if(id == ResIds.menuTroubleshoot) {
            String deviceUUID = viewModel.getUuid();
            if(!TextUtils.isEmpty(deviceUUID)) {
                FragmentManager fm = getSupportFragmentManager();
                // The wizard opens only when the device has a UUID and no dialog fragment with
                // DialogTag is present, which stops a double tap from opening two.
                if (fm.findFragmentByTag("DialogTag") == null) {
                    WizardFragment.newInstance(deviceUUID).show(getSupportFragmentManager(), "DialogTag");
                }
            }

        } else if(id == ResIds.menuMuteAudio) {
            settings.setMuted(!settings.isMuted());
        } else if(id == ResIds.menuShowStatusBar) {
            settings.setShowStatusBar(!settings.isShowStatusBar());
        } else if(id == ResIds.menuTextureView) {
            settings.setTextureView(!settings.isTextureView());
        } else if(id == ResIds.menuIntervals) {

            IntervalDialog.OnIntervalListener listener = new IntervalDialog.OnIntervalListener() {
                @Override
                public void onConfirmed() {

                }

                @Override
                public void onValuesSelected(int selectedStreamingInterval, int selectedDisplayInterval) {
                    viewModel.setIntervals(selectedStreamingInterval, selectedDisplayInterval);
                }
            };

            IntervalDialog dialog = new IntervalDialog(this, settings.getDeviceName(), viewModel.getPrimaryInterval(), viewModel.getSecondaryInterval(), listener);
            dialog.show();

        } else if(id == ResIds.menuAutoUpdate) {
            AutoUpdateDialog dialog = new AutoUpdateDialog(this, autoUpdateManager, autoUpdate -> showAutoUpdate(autoUpdate));
            dialog.show();
        } else if(id == ResIds.menuClearCache) {
            viewModel.resetApp();
        } else if(id == ResIds.menuDebug) {
            // Debug mode is stored and shown, then the app restarts after 500 ms with the DEBUG
            // launch reason so the new mode takes effect.
            boolean debug = settings.isDebugMode();
            settings.setDebugMode(!debug);

            // update ui
            settingsAdapter.setDebugMode(!debug);

            AppExecutors.restartApp(this, 500L, LaunchReason.DEBUG.getValue());
        } else if(id == ResIds.menuServerSettings) {
            Device dev = viewModel.getDevice();
            // The server settings dialog is in admin mode only when a device is loaded and reports
            // admin mode.
            boolean isAdmin = dev != null && dev.isAdminMode();
            ServerSettingsDialog dialog = new ServerSettingsDialog(this, this, settings, isAdmin);
            dialog.show();

        } else if(id == ResIds.menuWatchdog) {

            boolean currValue = settings.isWatchdogEnabled();
            boolean newValue = !currValue;
            settings.setWatchdogEnabled(newValue);

            settingsAdapter.setWatchdogEnabled(newValue);
            deviceState.setWatchdogEnabled(newValue);

        } else if(id == ResIds.menuTestCrash) {
            App.getInstance().testCrash();
        } else if(id == ResIds.menuSendLogs) {
            viewModel.sendLogs();
        } else if(id == ResIds.menuSaveMode) {

            // The new value is the inverse of the stored one; the adapter shows it and the view
            // model applies it.
            boolean saveMode = !settings.isSaveMode();
            settingsAdapter.setSaveMode(saveMode);
            viewModel.setSaveMode(saveMode);

        } else if(id == ResIds.menuShowInfo) {

            boolean show = !settings.isShowInfo();
            settingsAdapter.setShowInfo(show);

            viewModel.setShowInfo(show);

        } else if(id == ResIds.menuSyncMode) {
            new SyncModeDialog(this, syncModeListener, settings).show();
        } else if(id == ResIds.menuStorage) {
            new StorageDialog(this).show();

        } else if(id == ResIds.menuTimeout) {
            new TimeoutDialog(this).show();
        } else if(id == ResIds.menuCamera) {
            toggleCamera();
        } else if(id == ResIds.menuVideoSettings) {
            new VideoSettingsDialog(this, this).show();
        } else if(id == ResIds.menuStandalone) {
            confirmRestart();
        } else if(id == ResIds.menuModeSelect) {
            new ModeSelectDialog(this, this, settings).show();
        } else if(id == ResIds.menuOptions) {
            OptionListDialog dialog = new OptionListDialog(this, viewModel.optionList, settings);
            dialog.show();
        }

        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * When the camera in use faces back, the front camera setting flips and the camera switches.
     * In any other case the camera is started, after a request for the camera permission (request
     * code 1) when it is not yet granted.
     */
    private void toggleCamera() {
        app.camera.CameraController controller = viewModel.cameraController;
        if(controller.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            boolean isFrontCam = !settings.isFrontCamera();
            settings.setFrontCamera(isFrontCam);
            settingsAdapter.setFrontCamera(isFrontCam);
            controller.switchCamera(isFrontCam);
        } else {
            if(!app.camera.CameraController.hasPermission(this)) {
                pendingCameraPermission = true;
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
            } else {
                controller.start();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending flag is cleared on any result. The camera is started only while the activity
        // is started, and only when the permission was granted.
        pendingCameraPermission = false;

        if(!isStarted) {
            return;
        }

        // Request code 1 matches the camera request in toggleCamera; a denied or empty result
        // leaves the camera off.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewModel.cameraController.start();
        }
    }

    /**
     * Only DisplayFragment and WebPageFragment take app config changes; any other fragment in the
     * player container is left as it is.
     */
    @Override
    public void onAppConfigChanged(AppConfig appConfig) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(((MainBinding) binding).playerContainer.getId());
        if(fragment instanceof DisplayFragment) {
            ((DisplayFragment) fragment).applyAppConfig(appConfig);
        } else if(fragment instanceof WebPageFragment) {
            ((WebPageFragment) fragment).applyAppConfig(appConfig);
        }
    }

    /**
     * Shared teardown before the player container gets new content or is emptied. It restores
     * immersive mode if suspended, drops cached players and the kiosk player, tells the music that
     * no video plays, removes any DialogTag dialog, and hides the powered-by view and hold
     * overlay.
     */
    private void releasePlayer() {
        if (immersiveSuspended) {
            hideSystemUi();
        }
        App.getInstance().playerCache.clear();
        playerController.release();
        setVideoPlaying(false);

        FragmentNavigator.removeDialog(getSupportFragmentManager(), "DialogTag");

        ((MainBinding) binding).poweredByView.hide();
        ((MainBinding) binding).overlayText.setVisibility(View.GONE);
    }

    /**
     * Power-saving mode swaps the player for a web view fragment loading the given url with the
     * given refresh settings.
     */
    @Override
    public void savePower(String url, boolean enableRefresh, String refreshInterval) {
        Logger.error("MainActivity::savePower");
        releasePlayer();

        WebViewFragment fragment = WebViewFragment.newInstance(url, enableRefresh, refreshInterval);
        FragmentNavigator.replace(getSupportFragmentManager(), fragment, "MainPlayerTag", ((MainBinding) binding).playerContainer.getId());
    }

    @Override
    public void showMessage(String message) {
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.show();
    }

    @Override
    public void showInputDialog(String value) {
        // The entered code is passed to the view model's autoPair.
        new PrefilledTextInputDialog(this, settings.getDeviceName(), value, code -> submitCode(code)).show();
    }


    @Override
    public void startKioskSession(KioskPlayer kiosk, KioskSession session) {

        // Kiosk sessions started while the activity is stopped are dropped, not queued.
        if(!isStarted) {
            return;
        }

        playerController.startSession(kiosk, session);
    }

    @Override
    public void openKioskPlayer(String moduleId, KioskPlayer kiosk) {
        if(!isStarted) {
            return;
        }

        playerController.openPlayer(moduleId, kiosk);
    }

    @Override
    public void onKioskAction(String moduleId, String action, String data) {
        if(!isStarted) {
            return;
        }

        viewModel.handleKioskAction(moduleId, action, data);
    }

    @Override
    public void resetPlayer() {
        // Resets the fragment in the player container when it is a player fragment; other
        // fragments are left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentById(((MainBinding) binding).playerContainer.getId());
        if(fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).reset();
        }
    }

    /**
     * The old player is released first, so the new fragment never shares the container with it.
     * When newInstance returns null for the player data, nothing is placed and the powered-by view
     * stays hidden from releasePlayer.
     */
    @Override
    public void setupPlayer(boolean animate, PlayerData playerData, PowerByMelriZo poweredByMelriZo) {

        Logger.error("MainActivity::setupPlayer");
        releasePlayer();

        BasePlayerFragment fragment = BasePlayerFragment.newInstance(playerData, animate, true);
        if(fragment != null) {
            FragmentNavigator.replace(getSupportFragmentManager(), fragment, "MainPlayerTag", ((MainBinding) binding).playerContainer.getId());
            ((MainBinding) binding).poweredByView.show(poweredByMelriZo, settings.getDeviceName());
        }
    }

    @Override
    public void onDeviceUpdated(Device dev) {

        FeatureRest feature = dev.feature;
        // A missing feature block counts as no lockdown.
        boolean isLockdown = feature != null && feature.lockdown;

        // check if isLockdown change
        if(isLockdown != this.isLockdown) {
            // Lockdown is only re-applied on a change, so repeated device updates do not restart
            // or stop lock task mode each time.
            updateLockdownState(isLockdown);
        }

        // update drawer
        settingsAdapter.setDevice(dev);
    }

    @Override
    public void onNoAssignment() {

        // With no assignment the player is cleared and the container is left empty.
        Logger.error("MainActivity::noAssignment");
        releasePlayer();
    }

    @Override
    public void onTimerTriggered() {
        // timer trigger
        AppExecutors.runDelayed(() -> reloadAfterDelay(), 500L);
    }

    /**
     * Runs 500 ms after a timer trigger. Besides reloading, it restarts the reload timer, so the
     * next periodic reload is a full interval after this one.
     */
    private void reloadAfterDelay() {
        if(!isStarted || isFinishing() || isDestroyed()) {
            return;
        }

        viewModel.refreshContent();
        scheduleRepeat();
    }

    private void refreshPlayback() {
        if(!isStarted || isFinishing() || isDestroyed()) {
            return;
        }

        viewModel.refreshContent();
    }

    /**
     * Used after a device name change: it reads the device feature flag, whereas reloadSettings
     * reads the general flag and also refreshes the drawer. Neither checks isStarted, only that
     * the activity is alive.
     */
    private void reloadUserSettings() {
        if(isFinishing() || isDestroyed()) {
            return;
        }

        viewModel.isFeatureEnabled.set(LaunchHelper.isDeviceFeatureEnabled());
        viewModel.refreshContent();
    }

    private void reloadSettings() {
        if(isFinishing() || isDestroyed()) {
            return;
        }

        settingsAdapter.refreshState();

        viewModel.isFeatureEnabled.set(LaunchHelper.isFeatureEnabled());
        viewModel.refreshContent();
    }

    private void showAutoUpdate(AutoUpdate autoUpdate) {
        // EVERY asks for an interval and EVERY_DAY for a time of day. Any other type is applied
        // directly without a dialog.
        if(autoUpdate.type == AutoUpdate.EVERY) {
            UpdateIntervalDialog dialog = new UpdateIntervalDialog(this, autoUpdateManager, autoUpdate, update -> updateAutoUpdate(update));
            dialog.show();
        } else if(autoUpdate.type == AutoUpdate.EVERY_DAY) {
            UpdateTimeDialog dialog = new UpdateTimeDialog(this, autoUpdateManager, autoUpdate, update -> updateAutoUpdate(update));
            dialog.show();
        } else {
            updateAutoUpdate(autoUpdate);
        }
    }

    /**
     * Auto-update choices made while the activity is stopped are dropped.
     */
    private void updateAutoUpdate(AutoUpdate autoUpdate) {
        if(!isStarted) {
            return;
        }

        viewModel.updateAutoUpdate(autoUpdate);
    }

    /**
     * In lockdown with a known device feature, the lockdown password is asked for instead of
     * opening the drawer. Otherwise, including lockdown with no device loaded, the drawer opens
     * unless the app is pinned.
     */
    private void checkAndOpenDrawer() {
        Device dev = viewModel.getDevice();
        if(isLockdown && dev != null && dev.feature != null) {
            lockController.showPasswordPrompt(dev.feature.lockdownPassword);
        } else {
            if(AppExecutors.isAppPinned(this)) {
                Logger.error("MainActivity::checkAndOpenDrawer blocked, app is pinned");
            } else {
                openDrawer();
            }
        }
    }

    public void applyVolume(int volume) {
        viewModel.setVolume(volume);
    }

    public PlaybackManager getPlaybackManager() {
        return viewModel.playbackManager;
    }

    /**
     * Created on first use. The slides read it when they attach, and it keeps the positions
     * across restarts.
     */
    public ResumePositionStore getResumePositionStore() {
        if (resumePositionStore == null) {
            resumePositionStore = new ResumePositionStore(this);
        }
        return resumePositionStore;
    }

    /** The main player shows a video (or no longer does): the background music makes way meanwhile. */
    public void setVideoPlaying(boolean playing) {
        viewModel.mediaController.setVideoPlaying(playing);
    }

    /** The main player shows the slide at this position: with sync play it goes to the sync peers. */
    public void setSyncPosition(int position) {
        viewModel.setSyncPosition(position);
    }

    public boolean isMuted() {
        return settings.isMuted();
    }

    /**
     * Slides that use the shared audio are muted while the kiosk screen is open over the player.
     */
    public boolean isSharedAudioMuted() {
        // The same check as isScreenActive: true while the kiosk screen is open.
        return viewModel.playerManager.isScreenActive();
    }

    /**
     * Returns the view model's info with the activity's creation uptime added; a null info is
     * passed through unchanged.
     */
    public PerformanceInfo getPerformanceInfo() {
        PerformanceInfo info = viewModel.getPerformanceInfo();
        if(info != null) {
            info.startTime = startTime;
        }
        return info;
    }

    @Override
    public void onReloadRequested() {
       if(viewModel != null) {
           viewModel.refreshContent();
       }
    }

    @Override
    public void onDecline() {
        // Declining stores auto-start off through onCountdownResult and stops the ticker so no
        // later tick can push a second result.
        countdownResult.onNext(Boolean.FALSE);
        countdownSubscription.dispose();
    }

    @Override
    public void onAccept() {
        // Accepting has the same effect as the countdown reaching zero.
        countdownResult.onNext(Boolean.TRUE);
        countdownSubscription.dispose();
    }

    @Override
    public void onSelectionChanged(int position) {
        viewModel.applySelection();
    }

    /**
     * The player counts as busy while the player manager is active, even if the fragment is idle;
     * otherwise the player fragment in the container decides, and any other fragment counts as not
     * busy.
     */
    public boolean isPlayerBusy() {

        if(viewModel.playerManager.isActive()) {
            return true;
        }

        Fragment fr = getSupportFragmentManager().findFragmentById(((MainBinding) binding).playerContainer.getId());
        if(fr instanceof BasePlayerFragment) {
            return ((BasePlayerFragment) fr).isBusy();
        }

        return false;
    }

    public boolean isScreenActive() {
        return viewModel.playerManager.isScreenActive();
    }

    @Override
    public void onSettingChanged(int position) {
        if(!isStarted) {
            return;
        }

        settingsAdapter.refresh();
    }

    @Override
    public void dismissMessageDialog() {
        if(messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * The drawer and content are reloaded 500 ms after the name is stored and shown.
     */
    @Override
    public void onNameSubmitted(String code) {
        viewModel.updateName(code);
        TextBinder.setText(((MainBinding) binding).deviceNameText, code);
        AppExecutors.runDelayed(() -> reloadSettings(), 500L);
    }

    @Override
    public void onDeviceNameChanged(final String deviceName) {
        TextBinder.setText(((MainBinding) binding).deviceNameText, deviceName);
        AppExecutors.runDelayed(() -> reloadUserSettings(), 500L);
    }

    /**
     * Handle dpad with remote control
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled here; key-up and other actions go straight to the
        // default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {

            int keyCode = event.getKeyCode();

            // Menu is always consumed: it either runs checkAndOpenDrawer or calls closeDrawer on the start
            // drawer.
            if(keyCode == KeyEvent.KEYCODE_MENU) {
                if(!drawerLayout.isDrawerOpen(Gravity.START)) {
                    checkAndOpenDrawer();
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                return true;

            } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                if(!drawerLayout.isDrawerOpen(Gravity.START)) {
                    checkAndOpenDrawer();
                    return  true;
                }

            } else if(keyCode == KeyEvent.KEYCODE_ESCAPE && isLockdown) {
                Device dev = viewModel.getDevice();
                if(dev != null && dev.feature != null) {
                    lockController.showPasswordPrompt(dev.feature.lockdownPassword);
                }

            }

            // The player fragment sees key codes only through onKeyPressed, which returns false
            // whenever drawerLayout.isDrawerOpen(Gravity.START) is true.
            if (onKeyPressed(event.getKeyCode())) {
                return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // every interaction re-checks the drawer lock
            updateDrawerLock();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the drawer is closed and the player fragment in the container handles
     * the key.
     */
    public boolean onKeyPressed(int keyCode) {

        // check if drawer is open
        if(!drawerLayout.isDrawerOpen(Gravity.START)) {

            Fragment fr = getSupportFragmentManager().findFragmentById(((MainBinding) binding).playerContainer.getId());
            if(fr instanceof BasePlayerFragment) {
                return ((BasePlayerFragment) fr).onKeyPressed(keyCode);
            }
        }

        return false;
    }

    /**
     * Only the dialog's onCancel callback exits the app; onConfirm does nothing.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(ResString.exitConfirm), getString(ResString.cancel), getString(ResString.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                exitApp();
            }
        });

        dialog.show();
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        drawerList.requestFocus();
    }

    /**
     * The stored power-on time is read as hour and minute strings and parsed to start the picker
     * there; the picker uses a 12-hour clock.
     */
    private void showTimePicker() {

        String[] time = timeHelper.getTime();
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_DeviceDefault_Dialog, (view, hourOfDay, minuteOfHour) -> onTimeSet(view, hourOfDay, minuteOfHour), hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * The time is stored as hour and minute joined by a colon without zero padding, so 7:05
     * becomes "7:5", and the power-on is scheduled with it.
     */
    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String timePowerOn = hourOfDay + ":" + minute;
        settings.setPowerOnTime(timePowerOn);
        settingsAdapter.updatePowerOnTime();
        timeHelper.schedule(true, timePowerOn);
    }


    @Override
    public void onBackPressed() {
        // An open drawer closes first. In lockdown, back does nothing else; otherwise the exit is
        // recorded before the activity finishes.
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if(!isLockdown) {
            Logger.error("MainActivity::onBackPressed::exit " + viewModel.sessionId);
            deviceState.recordExit(UserExitType.BACK_PRESSED);
            super.onBackPressed();
        }
    }

    public void finishActivity() {
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change reloads the content and the feature flag instead of rebuilding
        // the screen.
        viewModel.isFeatureEnabled.set(LaunchHelper.isFeatureEnabled());
        viewModel.refreshContent();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.error("MainActivity::onUserLeaveHint " + viewModel.sessionId);
        // Records that the user left the app, for example with home, as a kind of exit.
        deviceState.recordExit(UserExitType.LEAVE_HINT);
    }

    @Override
    public void showLoading() {
        ((MainBinding) binding).loadingIndicator.setVisibility(View.VISIBLE);
        ((MainBinding) binding).errorView.setLoadingFlag(true);
    }

    @Override
    public void hideLoading() {
        ((MainBinding) binding).loadingIndicator.setVisibility(View.GONE);
        ((MainBinding) binding).errorView.setLoadingFlag(false);
    }

    /**
     * The device's content is held: the player is released and the hold screen shows the device
     * name (online or offline), on the device's background colour when it sends one.
     */
    @Override
    public void showAssignmentOverlay(String deviceName, boolean online, String background) {
        Logger.error("MainActivity::showAssignmentOverlay " + online);
        releasePlayer();

        TextView overlay = ((MainBinding) binding).overlayText;
        // The message names the device and says whether it is online.
        overlay.setText(getString(online ? ResString.assignmentOnHold : ResString.assignmentOnHoldOffline, deviceName));
        // Color.parseColor throws for a missing or malformed colour string; any RuntimeException
        // falls back to a fixed dark colour.
        try {
            overlay.setBackgroundColor(Color.parseColor(background));
        } catch (RuntimeException e) {
            overlay.setBackgroundColor(Color.parseColor("#202020"));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * The orientation changed (stored, and known to the server): the content is rebuilt, turned
     * by the player's RotationLayout.
     */
    @Override
    public void setOrientation(String orientation) {
        // update UI
        AppExecutors.runDelayed(() -> refreshPlayback(), 500L);
    }

    @Override
    public void setDownloadingStatusVisible(boolean visible) {
        ((MainBinding) binding).downloadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOfflineIndicatorEnabled(boolean enabled) {
        // The view model's isOfflineVisible, which the status bar shows, already follows the setting.
    }

    @Override
    public void showServerUrl(String url) {
        ((MainBinding) binding).serverUrlText.setText(url);
    }

    @Override
    public void onServerUrlSaved() {
        // Saving the server url ends the loading state shown while it was saved.
        hideLoading();
    }

    @Override
    public void showScreenShareUrl(String url) {
        TextView share = ((MainBinding) binding).screenShareText;
        share.setText(getString(ResString.screenShare, url));
        share.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScreenShare() {
        ((MainBinding) binding).screenShareText.setVisibility(View.GONE);
    }

    @Override
    public void hideStatusText() {
        ((MainBinding) binding).statusBar.countdownView.hide();
    }

    @Override
    public void showStatusText(String time) {
        ((MainBinding) binding).statusBar.countdownView.show(time);
    }

    @Override
    public void onSaveModeChanged(boolean enabled) {
        settingsAdapter.setSaveMode(enabled);
    }

    @Override
    public void onShowInfoChanged(boolean enabled) {
        settingsAdapter.setShowInfo(enabled);
    }

    @Override
    public void run() {
        // Posted by onWindowFocusChanged; it puts the screen back into hidden system UI mode.
        hideSystemUi();
    }

    /**
     * Records the exit as chosen by the user before finishing, and is used by both the exit dialog
     * and the exit message.
     */
    private void exitApp() {
        deviceState.recordExit(UserExitType.EXIT_PRESSED);
        finishActivity();
    }

    @Override
    public void updateKioskSession(KioskSession kiosk) {
        // Session updates while the activity is stopped are dropped.
        if(!isStarted) {
            return;
        }

        playerController.updateSession(kiosk);
    }


    /** A rotation picked in the drawer is stored and sent to the server, then shown. */
    @Override
    public void onRotationSelected(String rotation) {
        viewModel.changeOrientation(rotation);
        // Passes the rotation on, though setOrientation only schedules a delayed reload.
        setOrientation(rotation);
    }

    private void onSyncHostSelected(final Host server) {
        // update server
        if(viewModel != null) {
            viewModel.setSyncHost(server);
        }
    }

    @Override
    public void onSaved() {
        refreshPlayback();
    }

    @Override
    public void onModeSelected(boolean isExperimental) {
        refreshPlayback();
    }

    @Override
    public void onModeSelected(int position) {
        // A server mode change is applied only once both the view model and drawer exist; the
        // drawer is redrawn and the view model switches server.
        if(viewModel != null && settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
            viewModel.changeServer();
        }
    }

    /**
     * Without a connection only a message with an OK button is shown; otherwise the view model
     * checks for an update.
     */
    public void checkAppUpgrade() {
        if(!AddressFormatter.isConnected()) {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(getString(ResString.noInternet))
                    .setPositiveButton(getString(ResString.ok), (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        } else {
            viewModel.checkAppUpgrade();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showExitMessage(String text, boolean showInfo) {

        // When an exit message is already showing, its text and info flag are updated in place
        // instead of stacking a second dialog.
        if(this.messageDialog != null && messageDialog.isShowing()) {
            this.messageDialog.update(text, getString(ResString.exit), showInfo);
            return;
        }

        MessageDialog dialog = new MessageDialog(this, text, getString(ResString.exit), showInfo);
        this.messageDialog = dialog;
        // The exit button of the message records the exit and finishes the activity.
        dialog.setListener(() -> exitApp());
        this.messageDialog.show();
    }

    private void onErrorImageClick(View view) {
        MainViewModel model = getViewModel();
        if(model != null) {
            ErrorObject obj = (ErrorObject) model.errorObject.get();
            // Only the no-network error image opens Wi-Fi settings; other errors ignore the tap.
            if(obj != null && obj.isImage() && obj.drawable == ResDrawables.noNetworkImage) {
                openWifiSettings();
            }
        }
    }

    private void onNetworkClick(View view) {
        openWifiSettings();
    }

    /**
     * The network status button and the no-network error image both open the system Wi-Fi
     * settings.
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Marks the activity as printing and sends the web view to the print service under a job name
     * made from Document and the formatted current time. Nothing happens when the print service is
     * unavailable.
     */
    public void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        if (printManager != null) {
            printing = true;
            String date = TimeFormatter.format(System.currentTimeMillis());
            String jobName = "Document" + "_" + date;
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        }
    }

    /**
     * Asked by the player manager through the ready provider set in onCreate; anything other than
     * a player fragment under MainPlayerTag counts as not ready.
     */
    private boolean isPlayerReady() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        if (fragment instanceof BasePlayerFragment) {
            return ((BasePlayerFragment) fragment).isReady();
        }
        return false;
    }

    /**
     * Passes the player fragment's readiness to the player manager, but only while the manager is
     * active.
     */
    public void updatePlayerContent() {
        if (viewModel.playerManager.isActive()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
            if (fragment instanceof BasePlayerFragment) {
                viewModel.playerManager.setReady(((BasePlayerFragment) fragment).isReady());
            }
        }
    }

    /**
     * The countdown outcome becomes the auto-start setting and the check is stored as done, so
     * checkStartupPermission never shows the countdown again.
     */
    private void onCountdownResult(Boolean autoStart) {
        settings.setStartupChecked(true);
        settings.setAutoStart(autoStart);
        settingsAdapter.refresh();
    }

    /**
     * After the lockdown password is accepted, lockdown is cleared (stopping lock task mode where
     * it applies) and the drawer opens.
     */
    private void unlockAndOpenDrawer() {
        updateLockdownState(false);
        openDrawer();
    }

    private void submitCode(String code) {
        viewModel.autoPair(code);
    }

    private void onCountdownTick(CountdownDialog dialog, int[] count, Long t) {
        // The count has already been decremented in doOnNext, so this shows the remaining seconds.
        dialog.updateCountdown(count[0]);

        // Reaching zero has the same effect as onAccept: TRUE is pushed to
        // countdownResult, so auto-start is switched on.
        if(count[0] == 0) {
            countdownResult.onNext(Boolean.TRUE);
            dialog.dismiss();
            countdownSubscription.dispose();
        }
    }
}
