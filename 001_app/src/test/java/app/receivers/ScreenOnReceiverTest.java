/*
 * Sends screen broadcasts to the application and checks, through the AlarmManager shadow, whether
 * the app schedules a relaunch of its main activity. Each test runs with overlay drawing allowed.
 * The first test fires the scheduled alarm and inspects the started intent. The second test
 * records a user exit with the watchdog disabled and expects no alarm at all.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.settings.AppSettings;

import com.melrizo.player.App;
import com.melrizo.player.vo.UserExitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffWithKeepAwakeRelaunchesOnceForTheSameState() {
        screen(Intent.ACTION_SCREEN_OFF);

        // Firing the first scheduled alarm starts MainActivity with launch_reason "screen_off".
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melrizo.player.view.main.MainActivity", started.getComponent().getClassName());
        assertEquals("screen_off", started.getStringExtra("launch_reason"));

        // A second screen-off in the same state leaves no further alarm scheduled.
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void playerLeftByTheUserStaysOffWithTheWatchdogOff() {
        // The watchdog is turned off through a fresh AppSettings on the application, and an
        // exit-pressed is recorded, before the screen goes off.
        new AppSettings(app).setWatchdogEnabled(false);
        App.getInstance().getAppComponent().deviceState().recordExit(UserExitType.EXIT_PRESSED);

        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
