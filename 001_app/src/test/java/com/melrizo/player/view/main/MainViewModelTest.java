package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.App;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.util.DeviceIdStore;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.mainscreen.MainModule;
import app.mainscreen.MainView;
import app.resource.ResDrawables;
import app.resource.ResString;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import scheduling.SchedulerProvider;
import standin.PlayerServer;

/**
 * The main screen's jobs through MainViewModel, joined as MainModule joins it, against the server
 * stand-in. Timers run on a test scheduler; a small view stands in for MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    private static final String EXPIRED = "3f0c2a5e-1b7d-4c11-9a3e-000000000020";
    private static final String IDLE = "3f0c2a5e-1b7d-4c11-9a3e-000000000021";
    private static final String WRONG_CLOCK = "3f0c2a5e-1b7d-4c11-9a3e-000000000403";

    private final TestScheduler time = new TestScheduler();
    private App app;
    private PlayerServer server;
    private RecordingView view;
    private MainViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        app = (App) RuntimeEnvironment.getApplication();
        server = StandInServer.start(app, StandInServer.DATA_FILE);
        view = new RecordingView();
        SchedulerProvider schedulers = new SchedulerProvider(Schedulers.io(), time, AndroidSchedulers.mainThread());
        viewModel = new MainModule(view).mainViewModel(app, schedulers, app.deviceManager, app.settings, app.requestProxy);
    }

    @After
    public void tearDown() {
        viewModel.stop();
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void newDeviceShowsItsPairingCodeAndOncePairedPlaysItsPlaylist() throws Exception {
        viewModel.create();
        viewModel.start();
        await(() -> viewModel.pairingCode.get() != null);
        String code = (String) viewModel.pairingCode.get();
        assertEquals(6, code.length());
        assertFalse(viewModel.isPairingVisible.get());

        post("pair/" + code, "{\"playlistId\":\"pl-welcome\"}");
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        await(() -> view.player != null);

        assertTrue(viewModel.isPairingVisible.get());
        assertEquals(2, ((DisplayData) view.player).playlist.assets.size());
    }

    @Test
    public void expiredAccountShowsTheInactiveAccountScreen() throws Exception {
        startAs(EXPIRED);
        await(() -> view.inactive);
        assertNull(view.player);
    }

    @Test
    public void pairedDeviceWithoutContentShowsNoAssignment() throws Exception {
        startAs(IDLE);
        await(() -> view.noAssignment);
        assertFalse(viewModel.isContentVisible.get());
    }

    @Test
    public void registrationRefusedForTheClockRetriesFifteenTimesThenShowsTheClockError() {
        // Requests run at once, so each retry is over when the test clock has moved on.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        DeviceIdStore.writeUuid(app, WRONG_CLOCK);
        viewModel.create();
        viewModel.start();
        String retrying = app.getString(ResString.clockErrorRetrying);
        assertEquals(retrying, errorText());

        time.advanceTimeBy(14 * 4, TimeUnit.SECONDS);
        idle();
        assertEquals(retrying, errorText());
        time.advanceTimeBy(4, TimeUnit.SECONDS);
        idle();
        assertEquals(app.getString(ResString.clockError), errorText());
    }

    @Test
    public void goingOfflineShowsTheOfflineErrorAndAfterAMinuteTheIndicator() throws Exception {
        viewModel.create();
        viewModel.start();
        await(() -> viewModel.pairingCode.get() != null);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        time.advanceTimeBy(2, TimeUnit.SECONDS);
        await(() -> viewModel.errorObject.get() != null);
        ErrorObject error = (ErrorObject) viewModel.errorObject.get();
        assertTrue(error.isImage());
        assertEquals(ResDrawables.noNetworkImage, error.drawable);
        assertFalse(viewModel.isOfflineVisible.get());

        time.advanceTimeBy(1, TimeUnit.MINUTES);
        await(() -> viewModel.isOfflineVisible.get());
    }

    @Test
    public void refreshCommandClearsTheDataAndReloads() throws Exception {
        viewModel.create();
        viewModel.start();
        await(() -> viewModel.pairingCode.get() != null);
        post("pair/" + viewModel.pairingCode.get(), "{\"playlistId\":\"pl-welcome\"}");
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        await(() -> view.player != null);
        String uuid = viewModel.getUuid();
        int shown = view.playerCount;

        JsonObject command = post("devices/" + uuid + "/commands", "{\"type\":\"refresh\"}");
        time.advanceTimeBy(15, TimeUnit.SECONDS);
        await(() -> app.deviceManager.getDeviceRequest() == null);
        await(() -> "OK".equals(resultOf(uuid, command.get("id").getAsString())));
        time.advanceTimeBy(2, TimeUnit.SECONDS);
        await(() -> view.playerCount > shown);
    }

    @Test
    public void configComesFromTheServerThenTheCacheThenTheBundledFile() throws Exception {
        startAs(IDLE);
        await(() -> view.config != null);
        assertEquals("5.20.0", view.config.recommendedVersion);
        assertEquals("cfg-1", app.deviceManager.getDeviceConfig().getId());

        server.stop();
        viewModel.stop();
        view.config = null;
        viewModel.start();
        await(() -> view.config != null);
        assertEquals("5.20.0", view.config.recommendedVersion);

        app.deviceManager.saveDeviceConfig(new DeviceConfig());
        viewModel.stop();
        view.config = null;
        viewModel.start();
        await(() -> view.config != null);
        assertEquals("0.0.0", view.config.recommendedVersion);
    }

    private String errorText() {
        ErrorObject error = (ErrorObject) viewModel.errorObject.get();
        return error != null ? error.text : null;
    }

    private void startAs(String uuid) {
        DeviceIdStore.writeUuid(app, uuid);
        viewModel.create();
        viewModel.start();
        await(() -> app.deviceManager.getDeviceRequest() != null);
        time.triggerActions();
    }

    private JsonObject post(String path, String json) throws Exception {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + path).post(body).build()).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private String resultOf(String uuid, String commandId) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + "devices/" + uuid + "/commands/" + commandId).build()).execute()) {
            JsonObject command = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return command.has("result") ? command.get("result").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the io thread answers in between). */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    /** Stands in for MainActivity: records what the view model shows. */
    static class RecordingView implements MainView {
        PlayerData player;
        int playerCount;
        boolean inactive;
        boolean noAssignment;
        AppConfig config;

        @Override public void setupPlayer(boolean isAlert, PlayerData data, PowerByMelriZo powerBy) {
            player = data;
            playerCount++;
        }
        @Override public void onInactiveAccount() { inactive = true; }
        @Override public void onNoAssignment() { noAssignment = true; }
        @Override public void onAppConfigChanged(AppConfig appConfig) { config = appConfig; }
        @Override public void showAssignmentOverlay(String deviceName, boolean online, String background) { }
        @Override public void onDeviceUpdated(Device device) { }
        @Override public void onReloadRequested() { }
        @Override public void resetPlayer() { }
        @Override public void showMessage(String message) { }
        @Override public void showExitMessage(String text, boolean showInfo) { }
        @Override public void setOrientation(String orientation) { }
        @Override public void setDownloadingStatusVisible(boolean visible) { }
        @Override public void setOfflineIndicatorEnabled(boolean enabled) { }
        @Override public void showServerUrl(String url) { }
        @Override public void onServerUrlSaved() { }
        @Override public void showScreenShareUrl(String url) { }
        @Override public void hideScreenShare() { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
    }
}
