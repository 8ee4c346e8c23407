/*
 * Drives MainActivity under Robolectric against the PlayerServer that StandInServer starts, and
 * checks what the screen shows after server changes, broadcasts and remote commands. Most tests
 * follow the same order: start the activity with StandInServer.startMain, change state by posting
 * JSON with post, then call advance so queued work runs before the assertions look up fragments by
 * tag or search the view tree for text. setUp hands the shared TestScheduler to the server.
 * tearDown stops that server and resets RxJavaPlugins, so no hook set during one test reaches the
 * next.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.util.ExternalPortManager;
import com.melrizo.player.view.base.BasePlayerFragment;
import com.melrizo.player.vo.DeviceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import admin.AdminConnectionMonitor;
import app.mainscreen.WebViewFragment;
import app.resource.ResString;
import app.slide.fragment.DocumentSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import receiver.BroadcastReceiverRegistry;
import standin.EchoSerialPort;
import standin.PlayerServer;

/**
 * What the main screen does: MainActivity started as Android starts it, its MainViewModel against the
 * server stand-in; the tests look at what the screen shows. Timers run on a test scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    /**
     * Device IDs handed to StandInServer.startMain; each test pairs one with the screen it
     * expects, for example EXPIRED with a VideoViewFragment and IDLE with the paired title and no
     * player.
     */
    private static final String KIOSK = "3f0c2a5e-1b7d-4c11-9a3e-000000000013";
    private static final String EXPIRED = "3f0c2a5e-1b7d-4c11-9a3e-000000000020";
    private static final String IDLE = "3f0c2a5e-1b7d-4c11-9a3e-000000000021";
    private static final String WRONG_CLOCK = "3f0c2a5e-1b7d-4c11-9a3e-000000000403";
    /**
     * Text expected in a dialog when config came from the server or its cached copy; in the last
     * test its absence is what shows the bundled file was used.
     */
    private static final String RECOMMENDED = "Version 5.20.0 is recommended.";

    /**
     * Virtual clock given to the server in setUp; in this class only advance moves it, so each
     * test decides exactly how many seconds pass.
     */
    private final TestScheduler time = new TestScheduler();
    private App app;
    private PlayerServer server;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // A new server before every test, built from StandInServer.DATA_FILE, so server-side
        // changes such as pairings or queued commands start from the same data each time.
        server = StandInServer.startForTest(app, StandInServer.DATA_FILE, time);
    }

    @After
    public void tearDown() {
        server.stop();
        // reset clears every RxJavaPlugins hook installed while the test ran.
        RxJavaPlugins.reset();
    }

    @Test
    public void newDeviceShowsItsPairingCodeAndOncePairedPlaysItsPlaylist() throws Exception {
        MainActivity activity = StandInServer.startMain(app, null);
        // After startMain the device manager already holds a request with a UUID; fetching that
        // device from the server gives the pairing code the screen should be showing.
        String code = app.requestProxy.fetchDevice(app.deviceManager.getDeviceRequest().UUID).blockingGet().pairingCode;
        assertTrue(shows(activity, code));

        // Pairing happens on the server; the 60 s of test time that follow let the device's next
        // poll pick up the playlist and replace the code with a player.
        post("pair/" + code, "{\"playlistId\":\"pl-welcome\"}");
        advance(60);
        assertTrue(player(activity) instanceof BasePlayerFragment);
        assertFalse(shows(activity, code));
    }

    @Test
    public void provisionedDeviceAutoPairsWithItsCodeAndPlays() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // The code is written with a trailing newline, so this test passes only if the reader
        // drops it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "autopair.txt").toPath(), "482913\n".getBytes());
        MainActivity activity = StandInServer.startMain(app, null);
        // advance(0) moves no time, so the pairing and the first fetch both happen while the
        // activity starts.
        advance(0);
        assertEquals("dev-entrance", app.deviceManager.getDeviceRequest()._id);
        assertTrue(player(activity) instanceof BasePlayerFragment);
    }

    @Test
    public void afterAnUpdateOfTheDeviceTheArrowKeysStillChangeSlides() throws Exception {
        MainActivity activity = StandInServer.startMain(app, null);
        String code = app.requestProxy.fetchDevice(app.deviceManager.getDeviceRequest().UUID).blockingGet().pairingCode;
        post("pair/" + code, "{\"playlistId\":\"pl-showcase\"}");
        advance(60);
        Fragment first = player(activity);

        // The administrator assigns another playlist: the next poll rebuilds the player, animated.
        post("pair/" + code, "{\"playlistId\":\"pl-welcome\"}");
        advance(60);
        Fragment updated = player(activity);
        // Same-instance check: the second assignment must build a new player fragment, not reuse
        // the first one.
        assertNotSame(first, updated);
        assertTrue(slide(updated) instanceof ImageSlideFragment);
        // The key goes to the activity, not the fragment, so moving from an image slide to a
        // document slide proves the rebuilt player is the one receiving keys.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        advance(0);
        assertTrue(slide(updated) instanceof DocumentSlideFragment);
    }

    @Test
    public void expiredAccountShowsTheInactiveAccountVideo() {
        MainActivity activity = StandInServer.startMain(app, EXPIRED);
        advance(0);
        assertTrue(player(activity) instanceof VideoViewFragment);
    }

    @Test
    public void pairedDeviceWithoutContentShowsNoAssignment() {
        MainActivity activity = StandInServer.startMain(app, IDLE);
        advance(0);
        // findFragmentByTag gives null when no player was added; the paired title takes its place.
        assertNull(player(activity));
        assertTrue(shows(activity, app.getString(R.string.paired_title)));
    }

    @Test
    public void registrationRefusedForTheClockRetriesFifteenTimesThenShowsTheClockError() {
        MainActivity activity = StandInServer.startMain(app, WRONG_CLOCK);
        String retrying = app.getString(ResString.clockErrorRetrying);
        assertTrue(shows(activity, retrying));

        // Worked numbers: 14 intervals of 4 s take 56 s and the retrying text still shows; the 4 s
        // added next reach 60 s, fifteen intervals in all, and the clock error replaces it.
        advance(14 * 4);
        assertTrue(shows(activity, retrying));
        advance(4);
        assertTrue(shows(activity, app.getString(ResString.clockError)));
    }

    @Test
    public void goingOfflineShowsTheOfflineErrorAndAfterAMinuteTheIndicator() {
        // The offline text is checked later; the status bar is turned on before startMain so it is
        // part of the layout that gets built.
        app.settings.setShowStatusBar(true);
        MainActivity activity = StandInServer.startMain(app, null);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sending CONNECTIVITY_ACTION lets registered receivers see the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(2);
        assertTrue(activity.findViewById(R.id.errorImage).isShown());
        // After 2 s only the error image shows; the offline text appears once 60 more seconds have
        // passed.
        assertFalse(shows(activity, app.getString(R.string.offline)));

        advance(60);
        assertTrue(shows(activity, app.getString(R.string.offline)));
    }

    @Test
    public void refreshCommandClearsTheDataAndReloads() throws Exception {
        MainActivity activity = StandInServer.startMain(app, KIOSK);
        advance(0);
        Fragment shown = player(activity);
        assertTrue(shown instanceof BasePlayerFragment);

        // The command is queued on the server and its id is kept, so the result the device reports
        // can be read back afterwards.
        String id = post("devices/" + KIOSK + "/commands", "{\"type\":\"refresh\"}").get("id").getAsString();
        advance(15);
        // A null device request shows the stored data was cleared within one 15 s step.
        assertNull(app.deviceManager.getDeviceRequest());
        assertTrue(get("devices/" + KIOSK + "/commands/" + id).contains("\"result\":\"OK\""));
        // 2 s on, the screen reloads: the device registers again and its first fetch plays.
        advance(2);
        // This second drain runs the work that the reload queued during the 2 s step.
        advance(0);
        assertTrue(player(activity) instanceof BasePlayerFragment);
        assertNotSame(shown, player(activity));
    }

    @Test
    public void screenCommandsReachTheScreen() throws Exception {
        MainActivity activity = StandInServer.startMain(app, KIOSK);
        advance(0);

        // Both commands are queued before the device polls, so one 15 s step handles both of them,
        // in order.
        post("devices/" + KIOSK + "/commands", "{\"type\":\"kioskStart\",\"kiosk\":{\"id\":\"k1\"},\"session\":{}}");
        post("devices/" + KIOSK + "/commands", "{\"type\":\"kioskOpen\",\"moduleId\":\"menu\",\"kiosk\":{\"id\":\"k1\"}}");
        advance(15);
        assertTrue(activity.viewModel.playerManager.isScreenActive());

        post("devices/" + KIOSK + "/commands", "{\"type\":\"kioskAction\",\"moduleId\":\"menu\",\"action\":\"close\"}");
        // The web command uses the server's own base URL, so the page loads from the local server.
        post("devices/" + KIOSK + "/commands", "{\"type\":\"web\",\"url\":\"" + server.getBaseUrl() + "\"}");
        advance(15);
        assertFalse(activity.viewModel.playerManager.isScreenActive());
        assertTrue(player(activity) instanceof WebViewFragment);

        post("devices/" + KIOSK + "/commands", "{\"type\":\"name\",\"name\":\"Front desk\"}");
        advance(15);
        // The new name is checked both in settings and as text on screen.
        assertEquals("Front desk", app.settings.getDeviceName());
        assertTrue(shows(activity, "Front desk"));
    }

    @Test
    public void comCommandGoesOutOnTheSerialPort() throws Exception {
        UsbDevice adapter = StandInServer.serialAdapter();
        // The adapter is added with permission granted; otherwise the port manager could not open
        // it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(adapter, true);
        List<String> written = new ArrayList<>();
        // The port manager is replaced before startMain, so the activity writes through this port
        // factory, which records every write.
        app.externalPortManager = new ExternalPortManager(app, (manager, device) -> new EchoSerialPort() {
            @Override
            public void write(byte[] data) {
                // US-ASCII gives back exactly the bytes written, line ending included.
                written.add(new String(data, StandardCharsets.US_ASCII));
            }
        });
        StandInServer.startMain(app, KIOSK);
        advance(0);

        String id = post("devices/" + KIOSK + "/commands", "{\"type\":\"com\",\"commands\":[\"PWR ON\"]}").get("id").getAsString();
        advance(15);
        // The command text goes out followed by CR LF: "PWR ON" is written as "PWR ON\r\n".
        assertEquals(List.of("PWR ON\r\n"), written);
        assertTrue(get("devices/" + KIOSK + "/commands/" + id).contains("\"result\":\"OK\""));
    }

    @Test
    public void reloadBroadcastBuildsThePlayerAgain() {
        MainActivity activity = StandInServer.startMain(app, KIOSK);
        advance(0);
        Fragment shown = player(activity);
        app.sendBroadcast(new Intent(BroadcastReceiverRegistry.ACTION_RELOAD));
        advance(0);
        assertTrue(player(activity) instanceof BasePlayerFragment);
        // Reload must add a new player fragment in place of the old one.
        assertNotSame(shown, player(activity));
    }

    @Test
    public void refreshViewBroadcastStartsThePlaylistAgain() {
        MainActivity activity = StandInServer.startMain(app, KIOSK);
        advance(0);
        Fragment player = player(activity);
        // Here the slide is moved on by idling the main looper for 6 s, not by advance, so that it
        // reaches the document slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(slide(player) instanceof DocumentSlideFragment);
        app.sendBroadcast(new Intent(BroadcastReceiverRegistry.ACTION_REFRESH_VIEW));
        advance(0);
        // The same player instance is checked: refresh view restarts its playlist at the image
        // slide instead of building a new player.
        assertTrue(slide(player) instanceof ImageSlideFragment);
    }

    @Test
    public void adminConnectedBroadcastShowsTheCountOnAnOfflineNewDevice() {
        MainActivity activity = StandInServer.startMain(app, null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(2);
        app.sendBroadcast(new Intent(AdminConnectionMonitor.ACTION_ADMIN_CONNECTED).putExtra(AdminConnectionMonitor.EXTRA_COUNT, 2));
        advance(0);
        // The string resource is formatted with the count from the broadcast extra, 2 here.
        assertTrue(shows(activity, app.getString(R.string.adminConnected, 2)));
    }

    @Test
    public void configComesFromTheServerThenTheCacheThenTheBundledFile() {
        StandInServer.startMain(app, IDLE);
        // messageShown also dismisses the dialog, so the next start is checked against only its
        // own dialogs.
        assertTrue(messageShown(RECOMMENDED));

        // With the server stopped the message still appears, so it comes from the cached config.
        server.stop();
        StandInServer.startMain(app, IDLE);
        assertTrue(messageShown(RECOMMENDED));

        // An empty DeviceConfig replaces the cache, and the slide duration is set to 1 first, so a
        // duration of 10 afterwards can only have come from the bundled file.
        app.deviceManager.saveDeviceConfig(new DeviceConfig());
        app.settings.setSlideDuration(1);
        StandInServer.startMain(app, IDLE);
        assertFalse(messageShown(RECOMMENDED));
        assertEquals("the bundled slide duration", 10, app.settings.getSlideDuration());
    }

    /** Lets the main looper run, moves the test clock on by seconds and lets it run again. */
    private void advance(long seconds) {
        // The first drain runs work already posted, so the timers it sets exist before the clock
        // moves; the second runs what those timers posted back to the main thread. With 0 seconds,
        // advance only drains.
        shadowOf(Looper.getMainLooper()).idle();
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment player(MainActivity activity) {
        // Returns null when no player fragment is attached under this tag.
        return activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
    }

    private static Fragment slide(Fragment player) {
        // Slides are child fragments of the player, so they are looked up in its child manager.
        return player.getChildFragmentManager().findFragmentByTag("SlideTag");
    }

    private static boolean shows(MainActivity activity, String text) {
        // The search starts at the activity's decor view; dialogs have their own windows and are
        // searched by messageShown.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a shown TextView under view holds text. */
    private static boolean shows(View view, String text) {
        // Whole-text match only. isShown also needs the view and all its ancestors to be visible
        // and attached.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop condition doubles as the type check, so a leaf view ends the recursion after
        // its own test.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a showing dialog holds text; that dialog is closed. */
    private static boolean messageShown(String text) {
        // The shown-dialogs list can still hold dialogs that were closed, so isShowing filters
        // them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                // Dismissing the dialog keeps a later check from finding the same one again.
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    private JsonObject post(String path, String json) throws Exception {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + path).post(body).build()).execute()) {
            // Every POST must return 200; on any other code the test fails here instead of parsing
            // an error body.
            assertEquals(200, response.code());
            // Callers read fields such as "id" from the returned object, so the body must be a
            // JSON object.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private String get(String path) throws Exception {
        // Unlike post, no status check: the caller looks only for text in the body.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + path).build()).execute()) {
            return response.body().string();
        }
    }
}
