package com.melrizo.player.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrizo.player.App;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.vo.AutoPairData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.NoSuchElementException;
import java.util.UUID;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class RequestProxyTest {
    private PlayerServer server;
    private RequestProxy proxy;

    @Before
    public void startServer() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        server = StandInServer.start(app, StandInServer.DATA_FILE);
        proxy = app.requestProxy;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unknownAutoPairCodeIsNoSuchElement() {
        try {
            // blockingGet rethrows the Single's error. RetrofitException needs no throws clause
            // here, so it is unchecked. fail is reached only if the request succeeds.
            proxy.autoPair(AutoPairData.generate(UUID.randomUUID().toString(), "000000")).blockingGet();
            fail();
        } catch (RetrofitException e) {
            assertNotNull(e.getCause());
            assertTrue(e.getCause() instanceof NoSuchElementException);
        }
    }
}
