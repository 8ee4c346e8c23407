/*
 * Drives the background-music controller through device bindings against a local player server and
 * checks which bed and overlay tracks its players hold. Each test binds a station UUID, which
 * saves a device request and hands the fetched device to bindData, then moves two separate clocks:
 * the TestScheduler for Rx timers and the main looper for the media players. Private fields
 * (bedPlayer, queueOverlay, first, second, player) are read by reflection, so renaming them breaks
 * these tests. setUp installs the Rx hooks and scheduler provider before it builds the controller,
 * so timers the controller starts run on the test clock, and tearDown removes the hooks after
 * release.
 */
package app.bgmusic.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.Player;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrizo.player.App;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.vo.DeviceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import scheduling.SchedulerProvider;
import standin.PlayerServer;

/**
 * The controller against the server stand-in: Rx time runs on a TestScheduler (the app's three
 * schedulers and the computation one), the players on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicControllerTest {
    /**
     * Station UUIDs that exist in the server's data file; bind() fetches the device by each one.
     */
    private static final String BAR = "3f0c2a5e-1b7d-4c11-9a3e-000000000008";
    private static final String CAFE = "3f0c2a5e-1b7d-4c11-9a3e-000000000009";
    private static final String RADIO = "3f0c2a5e-1b7d-4c11-9a3e-000000000010";
    /**
     * An asset object left without its closing brace, so callers can append extra fields such as
     * queuedAt before closing it with "}".
     */
    private static final String CHIME = "{\"assetId\":\"an-chime\",\"AWSS3ID\":\"music/chime.wav\",\"filename\":\"chime.wav\"";

    /**
     * One TestScheduler serves every Rx scheduler, so Rx time moves only through advanceTimeBy or
     * triggerActions.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Every active flag the controller reports through its playback listener, in order; the flash
     * test expects exactly [true, false].
     */
    private final List<Boolean> overlayChanges = new ArrayList<>();
    private App app;
    private PlayerServer server;
    private BackgroundMusicController controller;
    /**
     * Counts each Rx action that actually runs, through the schedule hook; the release test zeroes
     * it and expects it to stay zero.
     */
    private int timerRuns;

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        // Starts the server on its data file and points the player's content at it, so downloads
        // and API calls reach it.
        server = StandInServer.start(app, StandInServer.DATA_FILE);
        StandInServer.pointPlayerContent(app, server);
        // Sends computation-scheduler work to the test clock too, for Rx operators that default to
        // that scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Wraps every scheduled runnable so it counts itself and then runs; nothing is delayed or
        // dropped.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            timerRuns++;
            run.run();
        });
        app.schedulers = new SchedulerProvider(clock, clock, clock);
        // Stores the server's first device config before the controller is constructed.
        app.deviceManager.saveDeviceConfig(app.requestProxy.getDeviceConfigs().blockingGet().get(0));
        controller = new BackgroundMusicController(app, app.deviceManager);
        controller.setPlaybackListener(overlayChanges::add);
    }

    @After
    public void tearDown() {
        // Releases the controller before stopping the server, then resets the Rx hooks so they
        // don't carry into the next test.
        controller.release();
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void bindingAStationPlaysItsPlaylistFromTheServer() throws Exception {
        bind(BAR);
        assertEquals("morning-1.wav", bedTrack());
        // morning-4.wav is on disk right after binding, so the playlist beyond the current track
        // has already been downloaded.
        assertNotNull(app.storageMonitor.getFile("morning-4.wav"));
        // Flushes pending Rx work so the play report reaches the server before the analytics are
        // read back.
        clock.triggerActions();
        assertEquals("First light", analytics(BAR).get(0).getAsJsonObject().get("title").getAsString());

        // Player time, not Rx time, moves the bed on to its next track.
        waitFor(() -> "morning-2.wav".equals(bedTrack()));
        // A reload (a device update) rebuilds the same playlist and plays it again.
        controller.reload();
        settle();
        assertNotNull(bedTrack());
    }

    @Test
    public void aStreamedStationFadesInAfterItsReadyDelayAndGoesOnWithTheNextTrack() throws Exception {
        // The first RADIO track is not in storage, so it plays streamed.
        bind(RADIO);
        Player first = (Player) field(field(field(controller, "bedPlayer"), "first"), "player");
        assertEquals("evening-1.wav", trackOf(first));
        assertNull(app.storageMonitor.getFile("evening-1.wav"));
        waitFor(() -> first.getPlaybackState() == Player.STATE_READY);
        // The player is ready but not playing, because the start waits on the Rx clock.
        assertFalse(first.getPlayWhenReady());

        // One Rx second after ready, play begins at volume 0; three more seconds bring it to full
        // volume.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(first.getPlayWhenReady());
        assertEquals(0f, first.getVolume(), 0f);
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertEquals(1f, first.getVolume(), 0f);
        Object second = field(field(controller, "bedPlayer"), "second");
        waitFor(() -> "evening-2.wav".equals(trackOf((Player) field(second, "player"))));
    }

    @Test
    public void aScheduledItemSwitchesTheBedAtItsTime() throws Exception {
        // Rounds the current time down to a whole second and adds three, so the switch lies two to
        // three seconds ahead; for example, 10 500 ms gives 13 000 ms.
        long switchAt = (System.currentTimeMillis() / 1000L + 3L) * 1000L;
        JsonArray items = new JsonArray();
        items.add(item("si-day", "st-morning", switchAt - 3600000L, switchAt));
        items.add(item("si-night", "st-evening", switchAt, switchAt + 3600000L));
        // PUT replaces the schedule's items on the server before the station is bound.
        send("PUT", "music/schedules/sch-cafe/items", items.toString());
        bind(CAFE);
        assertEquals("morning-1.wav", bedTrack());

        // Thirty Rx seconds alone don't switch the bed, because the item's start is still ahead on
        // the wall clock.
        tick(30);
        assertEquals("morning-1.wav", bedTrack());
        // Sleeps real time until 50 ms past switchAt; the next tick then lets the controller move
        // to the evening playlist.
        Thread.sleep(Math.max(switchAt - System.currentTimeMillis(), 0L) + 50L);
        tick(30);
        assertEquals("evening-1.wav", bedTrack());
    }

    @Test
    public void aQueuedRequestPlaysAfterTheCurrentTrack() throws Exception {
        List<String> overlays = new ArrayList<>();
        // Records each active flag together with the bed track at that moment.
        controller.setPlaybackListener(active -> overlays.add(active + " " + bedTrack()));
        bind(BAR);
        OptiSoundApi.queueAssets(BAR, "{\"assets\":[" + CHIME + "}],\"priority\":false}").blockingGet();
        // Fifteen Rx seconds later the queued chime has not interrupted the bed; it waits for the
        // current track to end.
        tick(15);
        assertNull(overlayTrack());
        assertEquals("morning-1.wav", bedTrack());

        waitFor(() -> overlays.size() == 2);
        // The chime became active while morning-1 was the bed and ended once the bed had moved to
        // morning-2, so it played between the two tracks.
        assertEquals(List.of("true morning-1.wav", "false morning-2.wav"), overlays);
        assertEquals(0, OptiSoundApi.getQueue(BAR).blockingGet().assetQueue.size());
    }

    @Test
    public void aFreshFlashPlaysOverTheBedOnceAndAStaleOneIsIgnored() throws Exception {
        bind(BAR);
        OptiSoundApi.flashAssets(BAR, "{\"assets\":[" + CHIME + "}]}").blockingGet();
        // Binding again makes the controller see the flash on the freshly fetched device.
        bind(BAR);
        assertEquals("chime.wav", overlayTrack());
        assertFalse(bedPlayer().getPlayWhenReady());
        // A video that starts and ends under the flash leaves the bed paused until the flash ends.
        controller.setVideoPlaying(true);
        controller.setVideoPlaying(false);
        assertEquals("chime.wav", overlayTrack());
        assertFalse(bedPlayer().getPlayWhenReady());
        waitFor(() -> overlayTrack() == null);
        assertTrue(bedPlayer().getPlayWhenReady());
        // A further bind after the flash has ended does not play it again.
        bind(BAR);
        assertNull(overlayTrack());

        // Five minutes in the past, formatted in true UTC unlike localIso.
        String old = iso(System.currentTimeMillis() - 300000L);
        OptiSoundApi.flashAssets(BAR, "{\"assets\":[" + CHIME + ",\"queuedAt\":\"" + old + "\"}]}").blockingGet();
        bind(BAR);
        assertNull(overlayTrack());
        // Only the fresh flash was reported, once starting and once ending.
        assertEquals(List.of(true, false), overlayChanges);
    }

    @Test
    public void releaseStopsEveryTimerAndPlayer() throws Exception {
        bind(CAFE);
        OptiSoundApi.flashAssets(CAFE, "{\"assets\":[" + CHIME + "}]}").blockingGet();
        bind(CAFE);
        assertNotNull(bedTrack());
        assertNotNull(overlayTrack());

        controller.release();
        assertNull(field(controller, "bedPlayer"));
        assertNull(field(controller, "queueOverlay"));
        assertFalse(controller.isPolling());
        // Counts from zero, then runs three hours of Rx time and 500 ms of player time; no timer
        // may fire after release.
        timerRuns = 0;
        clock.advanceTimeBy(3, TimeUnit.HOURS);
        run(500);
        assertEquals(0, timerRuns);
    }

    // The device as the server sends it now, bound the way the app binds it.
    private void bind(String uuid) throws Exception {
        DeviceRequest request = new DeviceRequest();
        request.UUID = uuid;
        app.deviceManager.saveDeviceRequest(request);
        // Fetches the device as the server holds it now and binds it with the flag set to true.
        controller.bindData(app.requestProxy.fetchDevice(uuid).blockingGet(), true);
        settle();
    }

    private void tick(int seconds) throws InterruptedException {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        settle();
    }

    // Runs what is due now, in Rx and on the main looper; no time passes, so tracks stay put.
    private void settle() throws InterruptedException {
        // Runs ten rounds because work in one clock can schedule more in the other; the 5 ms
        // sleeps let background threads post their results back.
        for (int i = 0; i < 10; i++) {
            clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    // Lets the main looper's clock (the players' time) run for ms.
    private void run(long ms) throws InterruptedException {
        // Steps in 50 ms slices, firing due Rx actions between slices.
        for (long t = 0; t < ms; t += 50) {
            clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        settle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 300 rounds of 50 ms, that is 15 s of player time, and then fails the
        // assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Player bedPlayer() {
        Object bed = field(controller, "bedPlayer");
        return bed == null ? null : (Player) field(bed, "player");
    }

    private String bedTrack() {
        return trackOf(bedPlayer());
    }

    private String overlayTrack() {
        Object overlay = field(controller, "queueOverlay");
        return overlay == null ? null : trackOf((Player) field(overlay, "player"));
    }

    /**
     * Returns the file name at the end of the current item's URI, or null when there is no player
     * or no item.
     */
    private static String trackOf(Player player) {
        if (player == null || player.getCurrentMediaItem() == null) {
            return null;
        }
        return Uri.parse(player.getCurrentMediaItem().localConfiguration.uri.toString()).getLastPathSegment();
    }

    /**
     * Walks up the superclasses, so fields declared in a parent class are found too.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    // A one-off bed item whose range is written, as the service writes it, in local time with Z.
    private static JsonObject item(String id, String playlistId, long start, long end) {
        JsonObject range = new JsonObject();
        range.addProperty("startDate", localIso(start));
        range.addProperty("endDate", localIso(end));
        JsonObject item = new JsonObject();
        item.addProperty("_id", id);
        item.addProperty("playlistId", playlistId);
        item.addProperty("single", true);
        item.add("range", range);
        return item;
    }

    /**
     * Formats in the JVM's default zone yet appends a literal Z.
     */
    private static String localIso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date(millis));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private JsonArray analytics(String uuid) throws Exception {
        return com.google.gson.JsonParser.parseString(send("GET", "music/analytics/" + uuid, null)).getAsJsonArray();
    }

    private String send(String method, String path, String json) throws Exception {
        // A null JSON gives a null body, as GET requires.
        RequestBody body = json == null ? null : RequestBody.create(json, MediaType.get("application/json"));
        try (okhttp3.Response response = new OkHttpClient().newCall(
                new Request.Builder().url(server.getBaseUrl() + path).method(method, body).build()).execute()) {
            return response.body().string();
        }
    }
}
