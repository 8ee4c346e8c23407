package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Single;
import scheduling.SchedulerProvider;

/**
 * The Bluetooth LE scanner that BeaconController runs its cycles on.
 */
public interface BluetoothScanner {
    /** Gets the adapter and its LE scanner ready; called before results() is subscribed. */
    void prepare();

    /** Every advertisement seen while scanning. */
    Observable<BltScanResult> results();

    /** Starts scanning (or keeps scanning); advertisements seen before cycleStartMs are dropped. */
    void startScan(long cycleStartMs);

    void stopScan();

    /** Forgets the advertised data remembered per address. */
    void clearCache();

    /** The devices bonded with this one, or null when there is no adapter. */
    Set<BluetoothDevice> getBondedDevices();

    /** Restarts the adapter (off, then on); true once it is back on and ready to scan. */
    Single<Boolean> restartAdapter(SchedulerProvider scheduler);
}
