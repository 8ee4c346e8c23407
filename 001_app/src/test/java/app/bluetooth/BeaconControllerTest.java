/*
 * Runs the beacon controller against the local server's lobby device, feeding made-up BLE scan
 * results through Robolectric's shadow scanner and reading back the reports the server received.
 * Every scheduler slot is one TestScheduler, so a scan cycle closes only when the test advances
 * it. The controller is built from an interrogation service, an eligibility verifier that reads
 * the shared device through a supplier, an adapter scanner and an option source. The tests change
 * that device and call applyDevice, or change the option source, and check how many scans are
 * active.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;
import app.torvilix.BeaconPayloadBuilder;

import beacon.BluetoothAdapterScanner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.App;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRest;

import eligibility.BeaconEligibilityVerifier;
import eligibility.EligibilityFilter;
import eligibility.EligibilityPolicy;

import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import scheduling.SchedulerProvider;
import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconControllerTest {
    /**
     * The lobby device UUID from the server's data file; its account, device and playlist ids
     * appear in the report.
     */
    private static final String LOBBY = "3f0c2a5e-1b7d-4c11-9a3e-000000000001";
    // Advertised: complete local name "Beacon", manufacturer data of company 0x004C.
    private static final byte[] ADVERTISEMENT = {0x07, 0x09, 'B', 'e', 'a', 'c', 'o', 'n', 0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};

    private final TestScheduler scheduler = new TestScheduler();
    /**
     * Shared with the controller, so selecting an option here reaches it directly.
     */
    private final OptionSource options = new OptionSource();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private PlayerServer server;
    private Device device;
    private BeaconController controller;

    @Before
    public void setUp() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        server = StandInServer.start(app, StandInServer.DATA_FILE);
        // The same fetched device is saved as the device request and kept as the Device the tests
        // change.
        DeviceRest lobby = app.requestProxy.fetchDevice(LOBBY).blockingGet();
        app.deviceManager.saveDeviceRequest(lobby.convertToDeviceRequest());
        device = lobby.convertToDevice();
        // Turns the scanner feature on so applyDevice starts a scan.
        device.feature.bluetoothScanner = true;
        shadowOf(adapter).setEnabled(true);
        SchedulerProvider schedulers = new SchedulerProvider(scheduler, scheduler, scheduler);
        // The verifier reads the device through a lambda, so changes to the device field later in
        // a test are visible to it.
        BeaconEligibilityVerifier store = new BeaconEligibilityVerifier(schedulers, () -> device,
                new EligibilityPolicy(), new BeaconPayloadBuilder(), new EligibilityFilter());
        controller = new BeaconController(schedulers, new BltInterrogationService(schedulers), store,
                new BluetoothAdapterScanner(app), options);
    }

    @After
    public void tearDown() {
        controller.stop();
        server.stop();
    }

    @Test
    public void eachCycleEndsInAReportTheServerReceives() throws Exception {
        controller.applyDevice(device);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        assertEquals(1, shadowOf(scanner).getActiveScans().size());

        // The first cycle closes without a report: its start time was not set yet.
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS);
        // A made-up LE device whose address the report must echo back.
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("C0:FF:EE:00:00:01");
        shadowOf(beacon).setType(BluetoothDevice.DEVICE_TYPE_LE);
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        // eventType 0 leaves the connectable bit clear and TX power is absent; the RSSI of -58 and
        // the advertisement must reappear in the report.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(beacon, 0, 1, 0, 255,
                ScanResult.TX_POWER_NOT_PRESENT, -58, 0, ScanRecord.parseFromBytes(ADVERTISEMENT), SystemClock.elapsedRealtimeNanos()));
        // The second cycle has a start time, so it ends in a report.
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS);

        JsonArray uploads = uploads();
        assertEquals(1, uploads.size());
        JsonObject upload = uploads.get(0).getAsJsonObject();
        assertEquals("beacon-report", upload.get("kind").getAsString());
        assertEquals(LOBBY, upload.get("uuid").getAsString());
        JsonObject report = upload.getAsJsonObject("payload");
        assertEquals("acc-1", report.get("ACCOUNT_ID").getAsString());
        assertEquals("dev-lobby", report.get("DEVICE_ID").getAsString());
        // The scan time is UTC with milliseconds and a Z suffix.
        assertTrue(report.get("SCAN_TIME_UTC").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals("playlist", report.get("CONTENT_TYPE").getAsString());
        assertEquals("pl-welcome", report.get("PLAYLIST_ID").getAsString());
        assertEquals(0, report.get("CONFIG_ID").getAsInt());
        assertEquals(false, report.get("IS_CACHED").getAsBoolean());
        JsonArray discovered = report.getAsJsonArray("DISCOVERED_DEVICE");
        assertEquals(1, discovered.size());
        JsonObject seen = discovered.get(0).getAsJsonObject();
        assertEquals("Beacon", seen.get("DEVICE_NAME").getAsString());
        assertEquals("C0:FF:EE:00:00:01", seen.get("MAC_ADDRESS").getAsString());
        assertEquals("LE", seen.get("BLUETOOTH_TYPE").getAsString());
        assertEquals(-58, seen.get("SIGNAL_STRENGTH").getAsInt());
        // The manufacturer is the advertised company id, written as four hex digits after 0x.
        assertEquals("0x004C", seen.get("MANUFACTURER").getAsString());
        assertEquals(false, seen.get("IS_CONNECTABLE").getAsBoolean());
        // Neither flag is set: this non-connectable device has no interrogation recorded.
        assertEquals(false, seen.get("HAS_INTERROGATED").getAsBoolean());
        assertEquals(false, seen.get("IS_INTERROGATION_SUCCESS").getAsBoolean());

        // Another preset restarts scanning, and its first cycle has no start time either.
        device.feature.bluetoothScannerPreset = 2;
        // A fresh callback is taken because the restart registers a new scan.
        controller.applyDevice(device);
        callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(beacon, 0, 1, 0, 255,
                ScanResult.TX_POWER_NOT_PRESENT, -60, 0, ScanRecord.parseFromBytes(ADVERTISEMENT), SystemClock.elapsedRealtimeNanos()));
        scheduler.advanceTimeBy(300, TimeUnit.SECONDS);
        // 300 seconds pass, yet the report count stays at one.
        assertEquals(1, uploads().size());
    }

    @Test
    public void nothingScansWhenFeatureOffDeviceUnpairedOrBondedAudioSelected() {
        device.feature.bluetoothScanner = false;
        controller.applyDevice(device);
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

        device.feature.bluetoothScanner = true;
        device.paired = false;
        controller.applyDevice(device);
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

        // Scanning stops as soon as the selected option names a bonded (audio) device.
        device.paired = true;
        controller.applyDevice(device);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:00:00:AA:BB:CC");
        shadowOf(speaker).setName("Lobby speaker");
        // The bonded device's name matches the option label, and selecting that option stops the
        // scan with no applyDevice call.
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        Option option = new Option("spk", "Lobby speaker");
        options.setOptions(Collections.singletonList(option));
        options.select(option);
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    private JsonArray uploads() throws Exception {
        // Filters the server's uploads down to beacon reports, since other kinds may be uploaded
        // too.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "uploads").build()).execute()) {
            JsonArray reports = new JsonArray();
            for (JsonElement upload : JsonParser.parseString(response.body().string()).getAsJsonArray()) {
                if ("beacon-report".equals(upload.getAsJsonObject().get("kind").getAsString())) {
                    reports.add(upload);
                }
            }
            return reports;
        }
    }
}
