/*
 * Tests the scheduling of UpdateAppWorker's unique work against a synchronous WorkManager over an
 * in-memory database, installed before each test and removed after. requestWork's calls land on
 * the app's background thread, so each request is followed by awaitBackground before the work's
 * state is read. pending finds the enqueued run and pendingSpec loads its stored WorkSpec. The
 * calendar helpers check that spec's initialDelay against wall-clock time.
 */
package com.melrizo.player.data.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.vo.AutoUpdate;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppWorkerTest {
    /**
     * The unique-work name the lookups use; every query here depends on it matching the name
     * UpdateAppWorker enqueues under.
     */
    private static final String NAME = "UpdateAppWorker";
    private final Application app = RuntimeEnvironment.getApplication();
    private WorkManagerImpl workManager;

    /**
     * WorkManager on synchronous executors over an in-memory database (the database is then read
     * on the test's main thread), set up for each test as the one WorkManager.getInstance returns.
     */
    @Before
    public void initWorkManager() {
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .build();
        workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(workManager);
    }

    @After
    public void dropWorkManager() {
        // Clearing the delegate and closing the database leaves the next test to build its own
        // WorkManager.
        WorkManagerImpl.setDelegate(null);
        workManager.getWorkDatabase().close();
    }

    /** requestWork and cancelWork hand their WorkManager calls to this one background thread. */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind everything posted before it on that one thread, so its
        // countdown means that earlier work has run.
        AppExecutors.background.execute(done::countDown);
        // The 10-second bound turns a stuck background thread into a test failure instead of a
        // hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Returns the first ENQUEUED entry under NAME, or null; pendingSpec would then fail with a
     * NullPointerException.
     */
    private WorkInfo pending() throws Exception {
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork(NAME).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                return info;
            }
        }
        return null;
    }

    private WorkSpec pendingSpec() throws Exception {
        return workManager.getWorkDatabase().workSpecDao().getWorkSpec(pending().getId().toString());
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** On the hour, at a multiple of everyHour counted from today's midnight (01:00 tomorrow is 25). */
    private static boolean onHourMultiple(long from, long delay, int everyHour) {
        Calendar now = at(from);
        Calendar next = at(from + delay);
        // Example: from 08:20, a delay of 1 h 40 min lands at 10:00 the same day, so hour 10 and
        // minute 0 pass for everyHour 5 (10 % 5 == 0).
        int hour = next.get(Calendar.HOUR_OF_DAY) + (next.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? 24 : 0);
        return next.get(Calendar.MINUTE) == 0 && hour % everyHour == 0;
    }

    @Test
    public void requestWorkEnqueuesTheUniqueWorkAtTheComputedTimeOrCancelsIt() throws Exception {
        long before = System.currentTimeMillis();
        UpdateAppWorker.requestWork(app, new AutoUpdate(0, 5, 0, 0));
        awaitBackground();
        long after = System.currentTimeMillis();
        WorkSpec every5Hours = pendingSpec();
        // The worker read the clock somewhere between before and after, so the check passes if
        // either reading puts the run on a 5-hour multiple.
        assertTrue(onHourMultiple(before, every5Hours.initialDelay, 5) || onHourMultiple(after, every5Hours.initialDelay, 5));
        // The delay is positive and at most one 5-hour step.
        assertTrue(every5Hours.initialDelay > 0 && every5Hours.initialDelay <= TimeUnit.HOURS.toMillis(5));
        assertEquals(NetworkType.CONNECTED, every5Hours.constraints.getRequiredNetworkType());

        // A daily run two hours ahead, at minute precision, with AutoUpdate type 1.
        Calendar target = at(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));
        int hour = target.get(Calendar.HOUR_OF_DAY);
        int minute = target.get(Calendar.MINUTE);
        UpdateAppWorker.requestWork(app, new AutoUpdate(1, 0, hour, minute));
        awaitBackground();
        WorkSpec daily = pendingSpec();
        // Adding the delay to now must land on the requested hour and minute, less than a day
        // away.
        Calendar next = at(System.currentTimeMillis() + daily.initialDelay);
        assertEquals(hour, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, next.get(Calendar.MINUTE));
        assertTrue(daily.initialDelay < TimeUnit.HOURS.toMillis(24));
        // The second request leaves a single entry under the name rather than adding one.
        assertEquals(1, workManager.getWorkInfosForUniqueWork(NAME).get().size());

        // Type 2 cancels the unique work, so its entry ends CANCELLED.
        UpdateAppWorker.requestWork(app, new AutoUpdate(2, 0, 0, 0));
        awaitBackground();
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork(NAME).get().get(0).getState());
    }

    @Test
    public void aRunShowsTheServersMessageAndEnqueuesTheNextRun() throws Exception {
        PlayerServer server = StandInServer.start(app, StandInServer.DATA_FILE);
        try {
            // A daily 03:00 run is enqueued, then started directly rather than waiting for its
            // delay.
            UpdateAppWorker.requestWork(app, new AutoUpdate(1, 0, 3, 0));
            awaitBackground();
            WorkInfo first = pending();

            workManager.startWork(first.getId().toString());
            // The looper is idled on both sides of the background barrier, so work posted from
            // either thread, such as the toast, has run.
            shadowOf(Looper.getMainLooper()).idle();
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Version 5.20.0 is available.", ShadowToast.getTextOfLatestToast());
            // The finished run has enqueued its successor under a new id.
            assertNotEquals(first.getId(), pending().getId());
        } finally {
            server.stop();
        }
    }
}
