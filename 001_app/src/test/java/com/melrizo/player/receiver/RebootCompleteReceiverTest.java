/*
 * Checks under Robolectric that a boot-completed broadcast leads to the main screen only while
 * auto-start is on. The receiver does not open the activity itself. It schedules an alarm, so the
 * first test fires the next scheduled alarm and then reads the activity that alarm started. The
 * second test expects neither an alarm nor a started activity.
 */
package com.melrizo.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RebootCompleteReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, used to look at and fire the alarms the receiver
     * schedules.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Grants the overlay permission before each test; without it AppExecutors.canRelaunch
        // reports false.
        ShadowSettings.setCanDrawOverlays(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootStartsThePlayerWithBootStartOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // receiver has run.
        shadowOf(Looper.getMainLooper()).idle();

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melrizo.player.view.main.MainActivity", started.getComponent().getClassName());
        assertEquals("boot", started.getStringExtra("launch_reason"));
    }

    @Test
    public void bootDoesNothingWithBootStartOff() {
        new AppSettings(app).setAutoStart(false);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // With auto-start off nothing is scheduled, so there is no alarm to fire and no activity
        // appears.
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
