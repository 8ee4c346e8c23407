package com.melrizo.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.UpdateDeviceFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.NoSuchElementException;
import java.util.UUID;

import app.settings.AppSettings;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class RequestProxyTest {
    private static final String LOBBY = "3f0c2a5e-1b7d-4c11-9a3e-000000000001";
    private static final String WRONG_CLOCK = "3f0c2a5e-1b7d-4c11-9a3e-000000000403";

    private PlayerServer server;
    private RequestProxy proxy;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(app, StandInServer.DATA_FILE);
        proxy = new RequestProxy(new RestDataDomain(new AppSettings(app)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registeredDeviceShowsItsCodeUntilPairedThenItsPlaylist() throws Exception {
        String uuid = UUID.randomUUID().toString();
        DeviceRest registered = proxy.registerDevice(uuid, true).blockingGet();
        assertEquals(uuid, registered.cpuid);
        assertEquals(6, registered.pairingCode.length());

        DeviceRest unpaired = proxy.fetchDevice(uuid).blockingGet();
        assertFalse(unpaired.isPaired());
        assertEquals(registered.pairingCode, unpaired.convertToDeviceRequest().pairingCode);
        assertFalse(unpaired.isAssigned());

        // What an administrator does with the code on screen
        RequestBody body = RequestBody.create("{\"playlistId\":\"pl-welcome\"}", MediaType.get("application/json"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + "pair/" + registered.pairingCode).post(body).build()).execute()) {
            assertEquals(200, response.code());
        }

        DeviceRest paired = proxy.fetchDevice(uuid).blockingGet();
        assertTrue(paired.isPaired());
        assertTrue(paired.isAssigned());
        assertEquals(2, paired.convertToDevice().display.playlist.assets.size());
    }

    @Test
    public void featureUpdateChangesOnlyTheSentFlag() {
        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.isDownloadingStatusDisabled = true;
        proxy.updateFeature(LOBBY, feature).blockingGet();

        DeviceRest fetched = proxy.fetchDevice(LOBBY).blockingGet();
        assertEquals(Boolean.TRUE, fetched.downloadingStatusDisabled());
        assertTrue(fetched.isDisableAutoUpdate());
    }

    @Test
    public void forbiddenWithBodyIsHttp403WithData() {
        try {
            proxy.fetchDevice(WRONG_CLOCK).blockingGet();
            fail();
        } catch (RetrofitException e) {
            assertSame(RetrofitException.Kind.HTTP_403_WITH_DATA, e.getKind());
            assertEquals(403, e.getErrorBody().error);
        }
    }

    @Test
    public void unknownAutoPairCodeIsNoSuchElement() {
        try {
            proxy.autoPair(AutoPairData.generate(UUID.randomUUID().toString(), "000000")).blockingGet();
            fail();
        } catch (RetrofitException e) {
            assertNotNull(e.getCause());
            assertTrue(e.getCause() instanceof NoSuchElementException);
        }
    }
}
