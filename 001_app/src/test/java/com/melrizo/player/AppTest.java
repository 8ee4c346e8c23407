/*
 * Checks the application as Robolectric starts it from the manifest. The API sign key is loaded,
 * the Logger writes into the external files directory, and a ScreenOnReceiver is registered for
 * both screen-on and screen-off broadcasts.
 */
package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrizo.player.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.receivers.ScreenOnReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsFromTheManifestWithTheLogAndTheScreenReceiver() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertNotNull(app.apiKeys.signKey);
		assertEquals(app.getExternalFilesDir(null).getPath(), Logger.getLogDir());
		for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
			// The action string is the assertion message, so a failure names the broadcast that
			// lacks the receiver.
			assertTrue(action, shadowOf(app).getReceiversForIntent(new Intent(action)).stream().anyMatch(r -> r instanceof ScreenOnReceiver));
		}
	}
}
