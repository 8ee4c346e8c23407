/*
 * Wraps the platform BLE scanner. startScan begins a low-latency scan with no filters. Each result
 * the callback delivers is stamped with its epoch time of sighting, dropped if it is older than
 * the current cycle's start, merged with the cached record for its address and pushed to
 * subscribers of results(). restartAdapter switches the adapter off and on by polling its state,
 * then fetches the LE scanner again through prepare.
 */
package beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import app.bluetooth.BltScanRecord;
import app.bluetooth.BltScanResult;
import app.bluetooth.BluetoothScanner;

import com.melrizo.player.util.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import scheduling.SchedulerProvider;

/**
 * The BluetoothScanner over the device's BluetoothAdapter and its BluetoothLeScanner.
 */
public class BluetoothAdapterScanner implements BluetoothScanner {
    // How long the adapter may take to switch off, and then on, during a restart.
    private static final long RESET_TIMEOUT_SECONDS = 10L;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * A PublishSubject, so results emitted before a subscriber attaches are not replayed to it.
     */
    private final PublishSubject<BltScanResult> results = PublishSubject.create();
    // Advertised data seen so far, by address, so that a name advertised once is kept.
    private final Map<String, BltScanRecord> cache = new ConcurrentHashMap<>();
    private BluetoothLeScanner leScanner;
    /**
     * Written by startScan and read in publish from the scan callback, hence volatile.
     */
    private volatile long cycleStart;
    private boolean scanning;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            publish(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> batch) {
            for (ScanResult result : batch) {
                publish(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error("BluetoothAdapterScanner::scan failed " + errorCode);
            // Clearing the flag lets the next startScan start the scan again instead of returning
            // early.
            scanning = false;
        }
    };

    public BluetoothAdapterScanner(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device offers no Bluetooth service; the methods then do nothing or answer
        // null or false.
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    private void publish(ScanResult result) {
        // Turns the elapsed-realtime timestamp into epoch ms by subtracting how long ago the
        // result was seen: seen 300 ms ago at 1,000,000 gives 999,700.
        long seenAt = System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000L;
        // Sightings from before the current cycle began, which can still arrive with a batch, are
        // discarded.
        if (seenAt < cycleStart) {
            return;
        }
        BltScanRecord extras = new BltScanRecord();
        extras.lastSeen = seenAt;
        ScanRecord advertised = result.getScanRecord();
        if (advertised != null) {
            extras.name = advertised.getDeviceName();
            // Integer.MIN_VALUE is ScanRecord's value for no advertised TX power, so txPower is
            // left unset.
            if (advertised.getTxPowerLevel() != Integer.MIN_VALUE) {
                extras.txPower = advertised.getTxPowerLevel();
            }
            SparseArray<byte[]> data = advertised.getManufacturerSpecificData();
            if (data != null && data.size() > 0) {
                // Only the first manufacturer id in the array is kept.
                extras.manufacturerId = data.keyAt(0);
            }
        }
        String address = result.getDevice().getAddress();
        // The cached record for the address is merged in before the new one replaces it; on a
        // first sighting, merge gets null.
        extras.merge(cache.get(address));
        cache.put(address, extras);
        results.onNext(new BltScanResult(context, result.getDevice(), result.getRssi(), result.isConnectable(), extras));
    }

    @Override
    public void prepare() {
        // Null when the adapter is missing or Bluetooth is off.
        leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public Observable<BltScanResult> results() {
        return results.hide();
    }

    @Override
    public void startScan(long cycleStartMs) {
        // Updated even while already scanning, so a running scan simply starts filtering against
        // the new cycle.
        cycleStart = cycleStartMs;
        if (scanning) {
            return;
        }
        if (leScanner == null) {
            // A scanner that was missing at prepare, for example while Bluetooth was off, is
            // looked up again here.
            prepare();
        }
        if (leScanner == null) {
            Logger.error("BluetoothAdapterScanner::no LE scanner, Bluetooth is off or missing");
            return;
        }
        // With null filters, every advertiser in range is reported.
        leScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        scanning = true;
    }

    @Override
    public void stopScan() {
        if (scanning && leScanner != null) {
            leScanner.stopScan(callback);
        }
        scanning = false;
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return adapter == null ? null : adapter.getBondedDevices();
    }

    /**
     * Switches the adapter off and on again. Where the system refuses to switch it off, the
     * answer is whether it is on; a restart that takes too long ends in an error.
     */
    @Override
    public Single<Boolean> restartAdapter(SchedulerProvider scheduler) {
        BluetoothAdapter bt = adapter;
        if (bt == null) {
            return Single.just(false);
        }
        if (!bt.disable()) {
            return Single.just(bt.isEnabled());
        }
        // Waits for STATE_OFF, then enables the adapter and waits for STATE_ON. A refused enable
        // gives false, and a wait longer than 10 s fails with a timeout. On success, prepare
        // fetches the LE scanner again.
        return awaitState(bt, BluetoothAdapter.STATE_OFF, scheduler)
                .flatMap(off -> bt.enable() ? awaitState(bt, BluetoothAdapter.STATE_ON, scheduler) : Single.just(false))
                .doOnSuccess(on -> prepare());
    }

    private static Single<Boolean> awaitState(BluetoothAdapter bt, int state, SchedulerProvider scheduler) {
        // Checks the state at once and then every 500 ms. The first matching tick gives true, and
        // timeout bounds the whole wait.
        return Observable.interval(0, 500, TimeUnit.MILLISECONDS, scheduler.io())
                .filter(tick -> bt.getState() == state)
                .firstOrError()
                .map(tick -> true)
                .timeout(RESET_TIMEOUT_SECONDS, TimeUnit.SECONDS, scheduler.io());
    }
}
