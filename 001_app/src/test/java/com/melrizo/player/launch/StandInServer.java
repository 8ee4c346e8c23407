package com.melrizo.player.launch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceIdStore;
import com.melrizo.player.view.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;

import org.robolectric.Robolectric;

import app.settings.AppSettings;
import common.PrefsUtil;
import scheduling.SchedulerProvider;
import standin.PlayerServer;
import standin.SyncPeer;

/**
 * The launcher's side of the server stand-in: starts stubs/standin's PlayerServer on 127.0.0.1
 * (a free port) and points the app's server-URL setting at it, and the sync discovery setting at
 * the SyncPeer stand-in. Tests and the start command use it.
 */
public final class StandInServer {

    /** The stand-in's data file, relative to the project root. */
    public static final String DATA_FILE = "stubs/standin/server-data.json";

    private static SyncPeer syncPeer;

    private StandInServer() {}

    public static PlayerServer start(Context context, String dataFile) throws IOException {
        PlayerServer server = PlayerServer.start(dataFile, 0);
        new AppSettings(context).setServerUrl(server.getBaseUrl());
        pointSyncPeer(context);
        return server;
    }

    /** Points the sync discovery setting at the SyncPeer stand-in on 127.0.0.1 (one for all starts) and gives it. */
    public static SyncPeer pointSyncPeer(Context context) throws IOException {
        if (syncPeer == null) {
            syncPeer = new SyncPeer(0);
        }
        new AppSettings(context).setSyncDiscoveryAddress("127.0.0.1:" + syncPeer.getAddress().getPort());
        return syncPeer;
    }

    /**
     * Points the player's content at the stand-in: asset files (signed file URLs: the stored domain),
     * background-music files (the file-CDN setting) and the Vimeo and YouTube URL settings, for which
     * it answers from its data; and the short links of the troubleshooting figures (the stand-in has
     * none: no picture).
     */
    public static void pointPlayerContent(Context context, PlayerServer server) {
        AppSettings settings = new AppSettings(context);
        settings.setYoutubeUrl(server.getBaseUrl());
        settings.setYoutubePlayerUrl(server.getBaseUrl() + "yt/");
        settings.setVimeoUrl(server.getBaseUrl());
        settings.setVimeoPlayerUrl(server.getBaseUrl());
        settings.setFileCdnUrl(server.getBaseUrl() + "files");
        PrefsUtil.getPreferences(context).edit().putString("domain", server.getBaseUrl() + "files").apply();
        settings.setLinksUrl(server.getBaseUrl() + "links/");
    }

    /**
     * For tests: starts the stand-in with its player content; the REST calls run at once where
     * they are made, the app's timers on clock.
     */
    public static PlayerServer startForTest(App app, String dataFile, TestScheduler clock) throws IOException {
        PlayerServer server = start(app, dataFile);
        pointPlayerContent(app, server);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        app.schedulers = new SchedulerProvider();
        return server;
    }

    /** Starts MainActivity as Android does, as the device of uuid (null: a new device). */
    public static MainActivity startMain(App app, String uuid) {
        if (uuid != null) {
            DeviceIdStore.writeUuid(app, uuid);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The USB serial adapter that EchoSerialPort stands in for, to list in UsbManager's shadow. */
    public static UsbDevice serialAdapter() {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0, "Maker",
                "Serial adapter", "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }
}
