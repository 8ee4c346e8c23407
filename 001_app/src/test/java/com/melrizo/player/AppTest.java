package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.LaunchReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsFromTheManifestWithItsObjectsAndTheLog() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertSame(app, App.getInstance());
		assertSame(app.settings, app.config);
		assertSame(app.settings, app.getAppComponent().settings());
		assertSame(app.deviceManager, app.getAppComponent().deviceStore());
		assertSame(app.schedulers, app.getAppComponent().schedulerProvider());
		assertNotNull(app.apiKeys.signKey);
		assertEquals(app.getExternalFilesDir(null).getPath(), Logger.getLogDir());
	}

	@Test
	public void relaunchStartsMainActivityWithTheReason() {
		App app = App.getInstance();
		app.relaunch(1, LaunchReason.SCREEN_OFF.getValue());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("com.melrizo.player.view.main.MainActivity", intent.getComponent().getClassName());
		assertEquals("screen_off", intent.getStringExtra("launch_reason"));
	}
}
