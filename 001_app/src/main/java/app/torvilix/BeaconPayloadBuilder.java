/*
 * Builds the map that reports one beacon scan. It holds account and device ids, the formatted scan
 * time, one map per discovered device with only the fields that are present, the content playing
 * now as an asset or a playlist, the scanner preset and a cached flag set to false. hasRequiredIds
 * checks the two ids that the payload starts with.
 */
package app.torvilix;

import app.bluetooth.BltDeviceInfo;
import app.bluetooth.BltScanResult;

import android.text.TextUtils;

import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ScheduleItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the payload for beacon scan submissions.
 */
public class BeaconPayloadBuilder {

    /**
     * Returns true if the device has the minimum fields required to submit a beacon report.
     *
     * @param device the device
     * @return true if required fields are present
     */
    public boolean hasRequiredIds(Device device) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(device._id)) {
            return false;
        }
        return !TextUtils.isEmpty(device.accountId);
    }

    /**
     * Builds the beacon scan submission payload.
     *
     * @param scanTimeUtc   UTC timestamp of the scan in milliseconds
     * @param bluetoothResults snapshot of bluetooth scan results
     * @param device        the device
     * @return a Map representing the payload
     */
    public Map buildPayload(long scanTimeUtc,
                            Map bluetoothResults,
                            Device device) {
        Map payload = new HashMap();

        payload.put("ACCOUNT_ID", device.accountId);
        payload.put("DEVICE_ID", device._id);

        // The scan time is sent as formatted text, not as milliseconds.
        String scanTimeIso = TimeFormatter.formatUtc(new Date(scanTimeUtc));
        payload.put("SCAN_TIME_UTC", scanTimeIso);

        List discoveredDevices = new ArrayList();

        // Every value in the map is cast to BltScanResult, so the map must hold only scan results.
        for (BltScanResult result : (Collection<BltScanResult>) bluetoothResults.values()) {
            BltDeviceInfo info = result.getDeviceInfo();
            Map deviceData = new HashMap();

            // Missing or empty fields are left out, not sent as null.
            if (!TextUtils.isEmpty(info.name)) {
                deviceData.put("DEVICE_NAME", info.name);
            }
            if (!TextUtils.isEmpty(info.macAddress)) {
                deviceData.put("MAC_ADDRESS", info.macAddress);
            }
            if (!TextUtils.isEmpty(info.bluetoothType)) {
                deviceData.put("BLUETOOTH_TYPE", info.bluetoothType);
            }
            if (!TextUtils.isEmpty(info.deviceType)) {
                deviceData.put("DEVICE_TYPE", info.deviceType);
            }
            if (info.signalStrength != null) {
                deviceData.put("SIGNAL_STRENGTH", info.signalStrength);
            }
            if (info.txPower != null) {
                deviceData.put("TXPOWER", info.txPower);
            }
            if (!TextUtils.isEmpty(info.model)) {
                deviceData.put("DEVICE_MODEL", info.model);
            }
            if (info.manufacturerId != null) {
                // Example: a manufacturerId of 76 becomes "0x004C". Values above 0xFFFF print more
                // than four hex digits.
                deviceData.put("MANUFACTURER", String.format("0x%04X", info.manufacturerId));
            }
            if (!TextUtils.isEmpty(info.manufacturerName)) {
                deviceData.put("MANUFACTURER_NAME", info.manufacturerName);
            }
            if (info.appearance != null) {
                deviceData.put("APPEARANCE_VALUE", String.format("0x%04X", info.appearance));
            }

            // These three flags are always present, even for a device with no other fields.
            deviceData.put("IS_CONNECTABLE", info.connectable);
            deviceData.put("HAS_INTERROGATED", info.interrogated);
            deviceData.put("IS_INTERROGATION_SUCCESS", info.interrogationSucceeded);

            discoveredDevices.add(deviceData);
        }

        payload.put("DISCOVERED_DEVICE", discoveredDevices);

        // An asset or playlist type counts only when its id is non-empty. A schedule is resolved
        // to its current item. Any other case sends no CONTENT_TYPE.
        if ("asset".equals(device.currentType) && !TextUtils.isEmpty(device.currentAssetId)) {
            payload.put("CONTENT_TYPE", "asset");
            payload.put("ASSET_ID", device.currentAssetId);
        } else if ("playlist".equals(device.currentType) && !TextUtils.isEmpty(device.currentPlaylistId)) {
            payload.put("CONTENT_TYPE", "playlist");
            payload.put("PLAYLIST_ID", device.currentPlaylistId);
        } else if ("schedule".equals(device.currentType)) {
            // With no current schedule item, no content keys are added.
            ScheduleItem schedule = device.findCurrentSchedule();
            if (schedule != null) {
                if ("asset".equals(schedule.type) && !TextUtils.isEmpty(schedule.assetId)) {
                    payload.put("CONTENT_TYPE", "asset");
                    payload.put("ASSET_ID", schedule.assetId);
                } else if ("playlist".equals(schedule.type) && !TextUtils.isEmpty(schedule.playlistId)) {
                    payload.put("CONTENT_TYPE", "playlist");
                    payload.put("PLAYLIST_ID", schedule.playlistId);
                }
            }
        }

        // device.feature is read without a null check, so a device passed here must have a
        // feature. This is the same preset that BeaconController maps to a cycle length.
        payload.put("CONFIG_ID", device.feature.bluetoothScannerPreset);
        payload.put("IS_CACHED", false);

        return payload;
    }
}
