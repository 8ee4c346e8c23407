/*
 * Checks how the server's device JSON maps onto the value objects. DeviceRest splits one record
 * into a DeviceRequest and a Device, and the Device comparisons tell a background-music mirror
 * update apart from a change of content. Both tests parse the shared JSON with Gson.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class DeviceTest {
    /**
     * The second test edits this text by value: "1" occurs only as lastUpdateDate and "a" only as
     * the mirror's lastUpdateDate, so each replace changes just one field.
     */
    private static final String JSON = "{\"_id\":\"d1\",\"cpuid\":\"uuid-1\",\"pairingCode\":\"ABC123\","
            + "\"paired\":true,\"currentType\":\"playlist\",\"currentPlaylistId\":\"p1\",\"lastUpdateDate\":\"1\","
            + "\"feature\":{\"isDisableAutoUpdate\":true,\"optisoundV2\":{\"enabled\":true,\"lastUpdateDate\":\"a\"}}}";

    @Test
    public void serverRecordSplitsIntoRequestAndDevice() {
        DeviceRest rest = new Gson().fromJson(JSON, DeviceRest.class);

        DeviceRequest request = rest.convertToDeviceRequest();
        assertEquals("uuid-1", request.UUID);
        assertEquals("ABC123", request.pairingCode);
        assertTrue(request.isPaired());

        Device device = rest.convertToDevice();
        assertTrue(device.isAssignment());
        assertTrue(device.isDisableAutoUpdate());
        // The JSON has no offline indicator field, so the result is null.
        assertEquals(null, device.offlineIndicator());
    }

    @Test
    public void musicMirrorUpdateIsTheOnlyChangeUntilContentMoves() {
        Gson gson = new Gson();
        Device cached = gson.fromJson(JSON, Device.class);
        Device fresh = gson.fromJson(JSON.replace("\"1\"", "\"2\"").replace("\"a\"", "\"b\""), Device.class);
        assertTrue(cached.isOnlyBackgroundMusicMirrorChange(fresh));
        assertTrue(cached.isDiffLastUpdateDate(fresh));
        // Identical records do not count as a mirror-only change; some field has to differ.
        assertFalse(cached.isOnlyBackgroundMusicMirrorChange(gson.fromJson(JSON, Device.class)));

        fresh.currentPlaylistId = "p2";
        assertFalse(cached.isOnlyBackgroundMusicMirrorChange(fresh));
        // With only the playlist ID changed, isDiffAssignment reports a difference while
        // isAssignmentChange does not.
        assertTrue(cached.isDiffAssignment(fresh));
        assertFalse(cached.isAssignmentChange(fresh));
    }
}
