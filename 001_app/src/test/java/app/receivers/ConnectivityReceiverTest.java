/*
 * Checks on a virtual clock that connectivity broadcasts reach a ConnectivityReceiver's listener
 * only after a debounce, and only once. A TestScheduler stands in for every scheduler in the
 * SchedulerProvider and for RxJava's computation scheduler, so no real time passes. resetRx
 * restores RxJava's defaults after each test.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.SchedulerProvider;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Idling the looper runs the receiver's onReceive before the test advances the clock.
     */
    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesReachTheListenerOnceAfterTheDebounce() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        List<Boolean> notices = new ArrayList<>();
        ConnectivityReceiver receiver = new ConnectivityReceiver(new SchedulerProvider(time, time, time), notices::add);
        receiver.register(app);

        connectivityChanged();
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        connectivityChanged();
        // The broadcast at 1 s restarts the wait. 1999 ms after it nothing has arrived.
        time.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
        assertTrue(notices.isEmpty());

        time.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        // At exactly 2000 ms after the last broadcast, two broadcasts have produced a single true.
        assertEquals(Collections.singletonList(true), notices);
        receiver.unregister(app);
    }
}
