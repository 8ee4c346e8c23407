/*
 * Keeps one scanned device and can read its identity over GATT. openConnection returns a Single
 * whose subscription connects over LE; GattReader discovers services, queues whichever of device
 * name, appearance, model number and manufacturer name are offered, reads them one at a time into
 * record, and succeeds when the queue is empty. getDeviceInfo combines record with the advertised
 * extras into a BltDeviceInfo, and disconnect closes the connection openConnection stored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * One device seen by the scanner: its advertised data (extras) and, once interrogated over GATT,
 * what it told about itself (record).
 */
public class BltScanResult {
    private static final UUID GENERIC_ACCESS = uuid16(0x1800);
    private static final UUID DEVICE_INFORMATION = uuid16(0x180A);
    private static final UUID DEVICE_NAME = uuid16(0x2A00);
    private static final UUID APPEARANCE = uuid16(0x2A01);
    private static final UUID MODEL_NUMBER = uuid16(0x2A24);
    private static final UUID MANUFACTURER_NAME = uuid16(0x2A29);
    /**
     * Indexed by the major device class shifted right by 8 bits: a major class of 0x0200 gives
     * index 2, "PHONE".
     */
    private static final String[] MAJOR_CLASSES = {"MISC", "COMPUTER", "PHONE", "NETWORKING",
            "AUDIO_VIDEO", "PERIPHERAL", "IMAGING", "WEARABLE", "TOY", "HEALTH"};

    private final Context context;
    public final BluetoothDevice device;
    public final int rssi;
    public final boolean connectable;
    public BltScanRecord extras;
    public BltScanRecord record;
    public boolean interrogated;
    public boolean interrogationSucceeded;
    // Further attempts after a failed interrogation.
    public int retries = 2;
    /**
     * The connection of the latest subscription to openConnection; disconnect clears it.
     */
    private BluetoothGatt gatt;

    public BltScanResult(Context context, BluetoothDevice device, int rssi, boolean connectable, BltScanRecord extras) {
        this.context = context;
        this.device = device;
        this.rssi = rssi;
        this.connectable = connectable;
        this.extras = extras;
    }

    private static UUID uuid16(int id) {
        // The id fills the first group as eight lowercase hex digits: 0x180A gives
        // "0000180a-0000-1000-8000-00805f9b34fb".
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BltDeviceInfo getDeviceInfo() {
        // Merging record into an empty record first makes its values win; extras only fill what
        // the interrogation left unknown, and a null record or extras is skipped.
        BltScanRecord known = new BltScanRecord();
        known.merge(record);
        known.merge(extras);
        BltDeviceInfo info = new BltDeviceInfo();
        // A name of only whitespace is reported as null.
        info.name = known.name == null || known.name.trim().isEmpty() ? null : known.name;
        info.macAddress = getAddress();
        int type = device.getType();
        info.bluetoothType = type == BluetoothDevice.DEVICE_TYPE_CLASSIC ? "CLASSIC"
                : type == BluetoothDevice.DEVICE_TYPE_LE ? "LE"
                : type == BluetoothDevice.DEVICE_TYPE_DUAL ? "DUAL" : "UNKNOWN";
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass != null) {
            int major = bluetoothClass.getMajorDeviceClass() >> 8;
            // A class past the end of the table reports "UNCATEGORIZED"; with no class at all,
            // deviceType stays null.
            info.deviceType = major < MAJOR_CLASSES.length ? MAJOR_CLASSES[major] : "UNCATEGORIZED";
        }
        info.signalStrength = rssi;
        info.txPower = known.txPower;
        info.model = known.model;
        info.manufacturerId = known.manufacturerId;
        info.manufacturerName = known.manufacturerName;
        info.appearance = known.appearance;
        info.connectable = connectable;
        info.interrogated = interrogated;
        info.interrogationSucceeded = interrogationSucceeded;
        return info;
    }

    /**
     * Connects over GATT and reads the device name, appearance, model and manufacturer name that
     * the device offers into record. Succeeds once the offered values were read; a failed
     * connection or discovery is an error. The caller disconnects.
     */
    public Single<BltScanResult> openConnection() {
        // A record from an earlier interrogation is kept, so a new one overwrites only the fields
        // it manages to read.
        if (record == null) {
            record = new BltScanRecord();
        }
        // Set when the Single is built, before it is subscribed, so the report shows an attempt
        // even if no connection follows.
        interrogated = true;
        // connectGatt runs on each subscription, and each one replaces the stored connection.
        return Single.create(emitter -> gatt = device.connectGatt(context, false, new GattReader(emitter), BluetoothDevice.TRANSPORT_LE));
    }

    public void disconnect() {
        // Clearing the field first makes a second call do nothing.
        BluetoothGatt opened = gatt;
        gatt = null;
        if (opened != null) {
            opened.disconnect();
            opened.close();
        }
    }

    private class GattReader extends BluetoothGattCallback {
        private final SingleEmitter<BltScanResult> emitter;
        /**
         * Characteristics still to read; each read is started from the callback of the previous
         * one, one at a time.
         */
        private final ArrayDeque<BluetoothGattCharacteristic> pending = new ArrayDeque<>();

        GattReader(SingleEmitter<BltScanResult> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Any disconnected state fails the Single; tryOnError does nothing once it has ended,
            // such as for the disconnect that follows a success.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    emitter.tryOnError(new IOException("GATT service discovery did not start"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                emitter.tryOnError(new IOException("GATT disconnected, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                emitter.tryOnError(new IOException("GATT service discovery failed, status " + status));
                return;
            }
            // Missing services or characteristics are skipped, so a device that offers none
            // succeeds at once with nothing read.
            offer(g.getService(GENERIC_ACCESS), DEVICE_NAME, APPEARANCE);
            offer(g.getService(DEVICE_INFORMATION), MODEL_NUMBER, MANUFACTURER_NAME);
            readNext(g);
        }

        private void offer(BluetoothGattService service, UUID... ids) {
            for (UUID id : ids) {
                BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(id);
                if (characteristic != null) {
                    pending.add(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The older callback gives no value argument, so the characteristic's stored value is
            // passed to the newer overload and both share one handler.
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // A failed or empty read leaves the field unchanged and the next read still starts.
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0) {
                UUID id = characteristic.getUuid();
                String text = new String(value, StandardCharsets.UTF_8).trim();
                if (DEVICE_NAME.equals(id)) record.name = text;
                else if (MODEL_NUMBER.equals(id)) record.model = text;
                else if (MANUFACTURER_NAME.equals(id)) record.manufacturerName = text;
                else if (APPEARANCE.equals(id) && value.length >= 2) record.appearance = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
            }
            readNext(g);
        }

        private void readNext(BluetoothGatt g) {
            while (!pending.isEmpty()) {
                // A read that does not start is dropped and the next one tried, so the loop ends
                // waiting for a callback or with the queue empty.
                if (g.readCharacteristic(pending.poll())) {
                    return;
                }
            }
            // Success does not depend on any read having worked; it only needs discovery to have
            // completed.
            record.lastSeen = System.currentTimeMillis();
            interrogationSucceeded = true;
            emitter.onSuccess(BltScanResult.this);
        }
    }
}
