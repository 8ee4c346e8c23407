/*
 * Checks the GATT interrogation queue of the BLE interrogation service: a cap on open connections,
 * a retry after a dropped connection, a slot freed by a successful name read, and a restart that
 * closes open connections. Each connectGatt adds a gatt to the peer's shadow list, so the gatts
 * per peer show how many connections were opened. The test fires the gatt callbacks by hand and
 * collects finished results through results().
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import scheduling.SchedulerProvider;

@RunWith(RobolectricTestRunner.class)
public class BltInterrogationServiceTest {
    /**
     * The standard Bluetooth Generic Access service and its Device Name characteristic, from which
     * the service reads the peer's name.
     */
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    @Test
    public void interrogatesAtMostMaxConnectionsAtOnceAndRetriesInItsSlot() {
        TestScheduler scheduler = new TestScheduler();
        BltInterrogationService service = new BltInterrogationService(new SchedulerProvider(scheduler, scheduler, scheduler));
        Device device = new Device();
        device.feature = new FeatureRest();
        // At most two GATT connections may be open at a time.
        device.feature.bluetoothScannerMaxBleConnections = 2;
        service.updateConfig(device);
        // triggerActions runs the startup work queued on the test scheduler before any peer is
        // enqueued.
        service.startService();
        scheduler.triggerActions();
        List<BltScanResult> finished = new ArrayList<>();
        service.results().subscribe(result -> finished.add((BltScanResult) result));

        List<BluetoothDevice> peers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BluetoothDevice peer = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:0" + i);
            peers.add(peer);
            // Four connectable peers with RSSI -40 to -43; only the first two fit into the two
            // slots.
            service.enqueue(new BltScanResult(RuntimeEnvironment.getApplication(), peer, -40 - i, true, new BltScanRecord()));
        }
        assertEquals(2, connectionsOpened(peers));

        // A dropped connection is tried again in the same slot.
        BluetoothGatt dropped = shadowOf(peers.get(1)).getBluetoothGatts().get(0);
        // Status 133 with a disconnect stands for a failed connection; the service opens a second
        // gatt for the same peer.
        shadowOf(dropped).getGattCallback().onConnectionStateChange(dropped, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(2, shadowOf(peers.get(1)).getBluetoothGatts().size());
        // Peer 0 has one gatt and peer 1 has two, which makes three; peers 2 and 3 are still
        // waiting.
        assertEquals(3, connectionsOpened(peers));
        assertTrue(finished.isEmpty());

        // The first peer answers: its name is read, its slot freed and the next waiting peer connects.
        BluetoothGatt gatt = shadowOf(peers.get(0)).getBluetoothGatts().get(0);
        BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        name.setValue("Shelf sensor");
        access.addCharacteristic(name);
        // With the service discoverable, the successful connect callback leads through discovery
        // to the name read in the same call.
        shadowOf(gatt).addDiscoverableService(access);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        assertEquals(1, finished.size());
        assertEquals("Shelf sensor", finished.get(0).record.getName());
        assertTrue(finished.get(0).record.complete);
        assertTrue(shadowOf(gatt).isClosed());
        // Peer 2 takes the freed slot and peer 3 keeps waiting.
        assertEquals(1, shadowOf(peers.get(2)).getBluetoothGatts().size());
        assertFalse(shadowOf(peers.get(3)).getBluetoothGatts().size() > 0);

        // A restart while peers 1 and 2 connect closes their connections and frees their slots:
        // peer 1 and the waiting peer 3 connect.
        service.startService();
        scheduler.triggerActions();
        assertTrue(shadowOf(shadowOf(peers.get(2)).getBluetoothGatts().get(0)).isClosed());
        // Enqueuing peer 1 again opens its third gatt.
        service.enqueue(new BltScanResult(RuntimeEnvironment.getApplication(), peers.get(1), -41, true, new BltScanRecord()));
        assertEquals(3, shadowOf(peers.get(1)).getBluetoothGatts().size());
        assertEquals(1, shadowOf(peers.get(3)).getBluetoothGatts().size());
    }

    /**
     * Sums the gatts over all peers, which counts every connection opened, retries included.
     */
    private static int connectionsOpened(List<BluetoothDevice> peers) {
        int count = 0;
        for (BluetoothDevice peer : peers) {
            count += shadowOf(peer).getBluetoothGatts().size();
        }
        return count;
    }
}
