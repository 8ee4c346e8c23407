package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.melrizo.player.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
