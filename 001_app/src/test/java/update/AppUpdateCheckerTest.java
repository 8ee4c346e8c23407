/*
 * Checks that AppUpdateChecker, asked about version 5.20.0 against the server that StandInServer
 * starts from its data file, ends with an AppVersionLatestEx carrying that same version. The
 * server is started before the test and stopped after it.
 */
package update;

import android.app.Application;

import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.launch.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(app, StandInServer.DATA_FILE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void currentAppFailsWithItsVersion() {
        // awaitDone limits the wait to 10 s, so a request that never ends fails the test instead
        // of blocking it.
        new AppUpdateChecker(app).checkForUpdate(app, "5.20.0").test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof AppVersionLatestEx && "5.20.0".equals(((AppVersionLatestEx) e).version));
    }
}
