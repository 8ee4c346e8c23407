/*
 * Runs repeating Bluetooth scan cycles when the device has the scanner feature on and is paired,
 * and hands each cycle's results to the beacon store. applyDevice chooses between start and stop.
 * startScanning routes adapter results into mergeScanResult, routes interrogation results into
 * storeScanRecord, schedules a purge of old records every ten minutes, and sets a timer that calls
 * handleScanCycle once per cycle. pendingResults holds the current cycle and is replaced at each
 * cycle end, while scanRecords lasts until stop. Halfway through a cycle the adapter may restart,
 * and scanning then resumes under the same cycle start time.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.torvilix.BeaconStore;
import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;
import scheduling.SchedulerProvider;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.Device;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

// Runs Bluetooth scan cycles and hands the collected results to the beacon store.
public class BeaconController implements OptionSource.OptionListener {
    // Buffer 10 minutes before purging old scans.
    private static final int PURGE_INTERVAL_MINUTES = 10;
    /**
     * Ten minutes in milliseconds. isStale measures it back from lastScanTime, the start of the
     * current cycle, not from the wall clock.
     */
    private static final long MAX_RECORD_AGE_MS = 600000L;

    private final BluetoothScanner bluetoothAdapter;
    private final OptionSource optionSource;
    private final SchedulerProvider scheduler;
    /**
     * Connects to connectable devices that advertise no name and returns them with a filled record
     * through results(), which feeds storeScanRecord.
     */
    private final BltInterrogationService bltService;
    private final BeaconStore beaconStore;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    public Map scanRecords = new ConcurrentHashMap();   // Records from interrogated devices, by address; read and written on several threads
    public HashMap pendingResults = new HashMap();  // Scan results collected in the current cycle, by address
    /**
     * The last device given to applyDevice. onOptionsChanged applies it again.
     */
    private Device device;
    /**
     * True from start until resetScan. handleScanCycle ignores timer ticks while it is false.
     */
    private boolean scanning;
    /**
     * The pending half-cycle adapter restart. It is disposed before a new one is scheduled and
     * again in resetScan.
     */
    private Disposable cycleSubscription;
    /**
     * Period of the cycle timer. start compares it with a new interval to decide whether scanning
     * must be restarted.
     */
    private int cycleSeconds;
    /**
     * Zero at construction and after resetScan. The first cycle after a start therefore fails the
     * clock check in handleScanCycle, and its results are not flushed.
     */
    private long lastScanTime;  // Start time of the current scan cycle.

    public BeaconController(SchedulerProvider scheduler, BltInterrogationService bltService, BeaconStore beaconStore, BluetoothScanner bluetoothAdapter, OptionSource optionSource) {
        this.scheduler = scheduler;
        this.bltService = bltService;
        this.beaconStore = beaconStore;
        this.bluetoothAdapter = bluetoothAdapter;
        this.optionSource = optionSource;
    }

    /**
     * Error callback of the adapter results subscription. In RxJava an error ends that
     * subscription, so no more scan results are merged until startScanning runs again.
     */
    private static void logCheckScanError(Throwable e) {
        Logger.error("BeaconController::Error in checkAddScanResult " + e);
    }

    /**
     * Matches by name only. Objects.equals counts two null names as a match.
     */
    private static boolean isSameDevice(Option option, BluetoothDevice device) {
        return Objects.equals(device.getName(), option.getName());
    }

    /**
     * Example: with lastScanTime 1,000,000 and maxAge 600,000, a record last seen at 399,999 is
     * stale and one seen at 400,000 is kept.
     */
    private boolean isStale(long maxAge, Map.Entry entry) {
        return ((BltScanRecord) entry.getValue()).lastSeen < (this.lastScanTime - maxAge);
    }

    /**
     * The tick value is not used. Removal goes through the live entry set of the concurrent map,
     * so it can run while other threads write to it.
     */
    private void removeStale(long maxAge, Long tick) {
        this.scanRecords.entrySet().removeIf(entry -> this.isStale(maxAge, (Map.Entry) entry));
    }

    /**
     * Added to subscriptions, so the clear() calls in startScanning and resetScan cancel it with
     * the other timers.
     */
    private void scheduleStaleCheck() {
        // Every PURGE_INTERVAL_MINUTES, records older than MAX_RECORD_AGE_MS are purged.
        this.subscriptions.add(Observable.interval(BeaconController.PURGE_INTERVAL_MINUTES, TimeUnit.MINUTES, this.scheduler.computationScheduler()).subscribe(tick -> {
            removeStale(BeaconController.MAX_RECORD_AGE_MS, tick);
        }));
    }

    /**
     * If scanning is off, it starts. If it is on with the same interval, nothing happens. If it is
     * on with a different interval, it is stopped and restarted. For example, moving from 60 to
     * 300 seconds runs a full resetScan, which also drops scanRecords, and then starts at 300.
     */
    private void start(int intervalSeconds) {
        if (this.scanning && intervalSeconds != this.cycleSeconds) {
            this.stop();
        } else if (this.scanning) {
            return;
        }

        scanning = true;
        cycleSeconds = intervalSeconds;
        Logger.error("BeaconController::start " + intervalSeconds);
        startScanning();
    }

    /**
     * The first result for an address in a cycle becomes the stored entry, and later sightings
     * merge their extras into it. A known interrogation record is attached to the entry. Otherwise
     * a connectable device with no name is queued for interrogation on its first sighting.
     */
    private void mergeScanResult(BltScanResult scanResult) {
        // Checked before the put below, so alreadySeen reflects only earlier sightings in this
        // cycle.
        boolean alreadySeen = this.pendingResults.containsKey(scanResult.getAddress());
        BltScanResult result = (BltScanResult) this.pendingResults.get(scanResult.getAddress());
        if (result == null) {
            result = scanResult;
            this.pendingResults.put(scanResult.getAddress(), scanResult);
        }

        if(scanResult.extras != null) {
            if(result.extras == null) {
                result.extras = scanResult.extras;
            } else {
                result.extras.merge(scanResult.extras);
            }
        }

        BltScanRecord resultRecord = (BltScanRecord) this.scanRecords.get(scanResult.getAddress());

        if(resultRecord != null) {
            if(result.record == null) {
                result.record = resultRecord;
            } else {
                result.record.merge(resultRecord);
            }

            // Only records with a non-blank name get lastSeen moved to this cycle's start. This
            // keeps them out of the ten-minute purge while they keep appearing.
            if(resultRecord.getName() != null && !resultRecord.getName().isBlank()) {
                result.record.lastSeen = this.lastScanTime;
            }
            // A device that already has a record is never queued again until the purge or a stop
            // removes that record.
            return;
        }

        if (scanResult.connectable && !this.scanRecords.containsKey(scanResult.getAddress())) {
            // A device that already advertises a name needs no interrogation.
            if (result.getDeviceInfo().name != null) {
                return;
            }

            // Only queue a device the first time it shows up in this cycle.
            if(alreadySeen) {
                return;
            }

            // enqueue does nothing when the connection limit is zero or when the address is
            // already connecting.
            this.bltService.enqueue(scanResult);
        }
    }

    /**
     * resultSubject emits only results whose record is non-null, so result.record is set here. The
     * record is stored even when it is incomplete, which stops mergeScanResult from queueing that
     * address again. Only a complete record puts the result into pendingResults, where it replaces
     * any entry from scanning.
     */
    private void storeScanRecord(BltScanResult result) {
        scanRecords.put(result.getAddress(), result.record);

        if(!result.record.complete) return;
        pendingResults.put(result.getAddress(), result);
    }

    /**
     * Closes one cycle per timer tick in a fixed order: stop the scan, flush the finished cycle
     * under its own start time, then open a new map and start time, start scanning, drop waiting
     * interrogations, and schedule the half-cycle restart.
     */
    private void handleScanCycle(long tick) {
        if (!this.scanning) {
            return;
        }

        try {
            bluetoothAdapter.stopScan();

            // 946684800000 ms is 2000-01-01 UTC; an earlier time means the clock is not set.
            if(lastScanTime < 946684800000L) {
                Logger.error("BeaconController::Clock not set yet. Waiting for next scan...");
            } else if (pendingResults != null) {
                Logger.error("BeaconController::handleScanCycle processing scan results: " + pendingResults.size());

                // Flushes under the cycle's start time, not the time it ends.
                beaconStore.flush(lastScanTime, pendingResults);
            }

            // The field gets a new map instead of a cleared one, so later scans never change the
            // map handed to flush.
            pendingResults = new HashMap();
            long now = System.currentTimeMillis();
            lastScanTime = now;
            bluetoothAdapter.startScan(now);
            // Only devices still waiting are dropped. Connections already running continue, and
            // their results still reach storeScanRecord.
            this.bltService.clearQueue();

            if (this.cycleSubscription != null) {
                this.cycleSubscription.dispose();
            }

            // cycleSeconds / 2 is half the cycle, e.g. 30 for a 60-second cycle. A true
            // reset restarts scanning with this cycle's start time.
            cycleSubscription = Observable.just(true).delay(cycleSeconds / 2, TimeUnit.SECONDS, scheduler.io()).flatMapSingle(this::restartAdapter).subscribeOn(scheduler.io()).subscribe(reset -> this.onAdapterReset((Boolean) reset), error -> BeaconController.logResetError((Throwable) error), this::disposeCycle);
        } catch (Exception e) {
            // On failure the cycle's results are dropped without a flush, and a new cycle starts.
            // The interrogation queue is not cleared and no adapter restart is scheduled.
            Logger.error("BeaconController::handleScanCycle failed - " + e.getMessage());
            pendingResults = new HashMap<>();
            long now = System.currentTimeMillis();
            lastScanTime = now;
            try {
                bluetoothAdapter.startScan(now);
            } catch (Exception ex) {
                Logger.error("BeaconController::failed to restart scan after error - " + ex.getMessage());
            }
        }
    }

    /**
     * True for an empty collection.
     */
    private boolean allAllowed(Collection results) {
        return results.stream().allMatch(result -> BeaconController.isAllowedType((BltScanResult) result));
    }

    /**
     * Clearing subscriptions first keeps a second call from adding another cycle timer and purge
     * timer on top of the old ones.
     */
    private void startScanning() {
        if (this.subscriptions.size() != 0) {
            this.subscriptions.clear();
        }

        beaconStore.startSession(cycleSeconds);

        // Must run before adapter results arrive, because requests sent to a PublishSubject with
        // no subscriber are not delivered.
        bltService.startService();

        this.subscriptions.add(bltService.results().subscribe(result -> {
            this.storeScanRecord((BltScanResult) result);
        }));

        bluetoothAdapter.prepare();
        // Moves mergeScanResult onto the computation scheduler, the same kind of scheduler used by
        // the cycle and purge timers.
        this.subscriptions.add(bluetoothAdapter.results().observeOn(scheduler.computationScheduler()).subscribe(result -> {
            this.mergeScanResult(result);
        }, error -> BeaconController.logCheckScanError(error)));
        scheduleStaleCheck();

        // Uses lastScanTime, which is 0 on a fresh start, until the first tick sets a real cycle
        // start.
        bluetoothAdapter.startScan(lastScanTime);

        // cycleSeconds is passed with TimeUnit.SECONDS; each tick closes a cycle in handleScanCycle.
        subscriptions.add(Observable.interval(cycleSeconds, TimeUnit.SECONDS, scheduler.computationScheduler()).subscribe(tick -> {
            this.handleScanCycle(tick);
        }));
    }

    private void resetScan() {
        try {
            scanning = false;
            pendingResults = new HashMap<>();
            // A new map forgets every earlier interrogation, so devices are interrogated again
            // after the next start.
            scanRecords = new ConcurrentHashMap<>();
            // The next start's first cycle has no start time yet, like the very first one.
            lastScanTime = 0L;
            bltService.stopSubscription();
            beaconStore.endSession();
            bluetoothAdapter.stopScan();
            bluetoothAdapter.clearCache();
            this.subscriptions.clear();
            if (this.cycleSubscription != null) {
                this.cycleSubscription.dispose();
                this.cycleSubscription = null;
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Compares the selected option's name with the names of bonded devices. It returns false if
     * there is no selection or no bonded set.
     */
    private boolean isPairedWithAudio() {
        Option option = this.optionSource.getSelected();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (option == null) {
            return false;
        }

        if (pairedDevices == null) {
            return false;
        }

        return pairedDevices.stream().anyMatch((BluetoothDevice pairedDevice) -> BeaconController.isSameDevice(option, pairedDevice));
    }

    // Resets the adapter only when no LE-only device was seen in this cycle.
    private SingleSource restartAdapter(Boolean trigger) {
        // Example: a cycle holding one classic device and one LE-only device gives FALSE, and
        // scanning continues. An empty cycle restarts the adapter.
        if (!this.pendingResults.isEmpty() && !this.allAllowed(this.pendingResults.values())) {
            return Single.just(Boolean.FALSE);
        }
        // Scanning is stopped before the adapter restarts; onAdapterReset restarts it only on a true result.
        this.bluetoothAdapter.stopScan();
        return this.bluetoothAdapter.restartAdapter(scheduler);
    }

    /**
     * On false, scanning was either never stopped or stays stopped until the next handleScanCycle
     * starts it.
     */
    private void onAdapterReset(Boolean reset) {
        if (!reset) {
            return;
        }

        Logger.error("BeaconController::Reset bluetooth adapter");
        // Reuses the current cycle's start time, so results after the restart count toward the
        // same cycle.
        this.bluetoothAdapter.startScan(this.lastScanTime);
    }

    private static void logResetError(Throwable e) {
        Logger.error("BeaconController::Error resetting Bluetooth: " + e.getMessage());
    }

    /**
     * Runs as the completion callback, after the single reset value has been handled.
     */
    private void disposeCycle() {
        this.cycleSubscription.dispose();
    }

    private static boolean isAllowedType(BltScanResult result) {
        // Classic and dual-mode devices pass; LE-only ones do not.
        return result.device.getType() != BluetoothDevice.DEVICE_TYPE_LE;
    }

    /**
     * Does nothing when scanning is not running.
     */
    public void stop() {
        Logger.error("BeaconController::stop");
        if (!scanning) {
            return;
        }

        this.resetScan();
    }

    /**
     * It stops when the scanner feature is off, when the selected option matches a bonded device,
     * or when the device is not paired. Otherwise it starts with an interval taken from the
     * preset.
     */
    public void applyDevice(Device newDevice) {
        device = newDevice;
        bltService.updateConfig(newDevice);
        // This method runs again on each option change through onOptionsChanged(). Every path
        // ends in start() or stop().
        optionSource.addListener(this);

        if (newDevice.feature != null && newDevice.feature.bluetoothScanner) {
            if (isPairedWithAudio()) {
                Logger.error("BeaconController::Cannot start scan - device is paired with bluetooth audio device");
                this.stop();
                return;
            }

            if (newDevice.isPaired()) {
                // Preset 1 gives 30 seconds, preset 2 gives 300, and any other value keeps 60.
                int preset = device.feature.bluetoothScannerPreset;
                int intervalSeconds = 60;
                if (preset != 1) {
                    if (preset != 2) {
                    } else {
                        intervalSeconds = 300;
                    }
                } else {
                    intervalSeconds = 30;
                }

                this.start(intervalSeconds);
            } else {
                Logger.error("BeaconController::Cannot start scan - device is not paired");
                this.stop();
            }

            return;
        }

        Logger.error("BeaconController::Cannot start scan - bluetoothScanner feature not enabled");
        this.stop();
    }

    @Override
    public void onOptionsChanged() {
        // Re-runs the whole decision with the stored device, so a changed selection can stop or
        // start scanning.
        this.applyDevice(device);
    }
}
