/*
 * Signs an asset URL with SignatureUtil and fetches it from a local PlayerServer, to confirm the
 * server accepts the signature and serves the file. The asset domain is written into the app's
 * preferences first, so that signedUrl builds on the server's files path.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrizo.player.launch.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.PrefsUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {

    @Test
    public void signedAssetUrlIsAcceptedByTheFileServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerServer server = StandInServer.start(app, StandInServer.DATA_FILE);
        try {
            // The asset domain as the app keeps it when provisioning left no device info
            PrefsUtil.getPreferences(app).edit().putString("domain", server.getBaseUrl() + "files").commit();
            // With no further device info, the URL is the domain plus player-assets/ and the file
            // name, then the AccessKeyId query, with DeviceId last.
            String url = SignatureUtil.signedUrl("serial-1", null, "welcome.png", false, false);
            assertTrue(url, url.startsWith(server.getBaseUrl() + "files/player-assets/welcome.png?AccessKeyId="));
            assertTrue(url, url.endsWith("&DeviceId=serial-1"));

            // A plain OkHttp GET of the signed URL; the response is closed by try-with-resources.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
                assertEquals("image/png", response.header("Content-Type"));
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server's port held.
            server.stop();
        }
    }
}
