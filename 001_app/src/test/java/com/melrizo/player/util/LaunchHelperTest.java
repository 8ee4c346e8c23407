/*
 * Unit checks for small helpers: version comparison and interval choice in LaunchHelper, the
 * overlay gate in AppExecutors.canRelaunch, and the two timestamp parsers in TimeFormatter. Each
 * test feeds fixed inputs and asserts the returned values; the only shared state touched is
 * Robolectric's overlay flag.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LaunchHelperTest {

	@Test
	public void versionsCompareByNumberPerPart() {
		// Parts compare as numbers, not text. 19 < 20 gives -1. 19 > 9 gives 1, though "9" sorts
		// after "19" as a string. A missing part counts as 0, so 5.19 equals 5.19.0. Any version
		// ranks above null.
		assertEquals(-1, LaunchHelper.compareVersions("5.19.53", "5.20"));
		assertEquals(1, LaunchHelper.compareVersions("5.19.53", "5.9.99"));
		assertEquals(0, LaunchHelper.compareVersions("5.19", "5.19.0"));
		assertEquals(1, LaunchHelper.compareVersions("5.19.53", null));
	}

	@Test
	public void deviceIntervalsWinOnlyWhenEnabled() {
		AppConfig config = new AppConfig();
		config.primaryInterval = 60;
		Device device = new Device();
		device.primaryInterval = 15;
		// The device's own interval is ignored until intervalEnabled is set, so the config's 60
		// wins first and the device's 15 after.
		assertEquals(60, LaunchHelper.getPrimaryInterval(device, config));
		device.intervalEnabled = true;
		assertEquals(15, LaunchHelper.getPrimaryInterval(device, config));
		config.primaryInterval = 0;
		// With no device and a config interval of 0, the interval counts as off.
		assertFalse(LaunchHelper.isIntervalEnabled(null, config));
	}

	@Test
	public void relaunchFromTheBackgroundNeedsTheOverlayPermission() {
		ShadowSettings.setCanDrawOverlays(false);
		assertFalse(AppExecutors.canRelaunch(RuntimeEnvironment.getApplication()));
		ShadowSettings.setCanDrawOverlays(true);
		assertTrue(AppExecutors.canRelaunch(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void serverTimesHonourTheirZoneAndLocalTimesIgnoreIt() {
		// toMillis applies the offset: 10:00 at +02:00 is the same instant as 08:00 UTC.
		// toLocalMillis drops the zone, so a trailing Z changes nothing.
		assertEquals(TimeFormatter.toMillis("2024-05-01T08:00:00Z"), TimeFormatter.toMillis("2024-05-01T10:00:00.000+02:00"));
		assertEquals(TimeFormatter.toLocalMillis("2024-05-01T10:00:00"), TimeFormatter.toLocalMillis("2024-05-01T10:00:00.000Z"));
		// Unparseable text yields 0 rather than an exception.
		assertEquals(0L, TimeFormatter.toMillis("not a date"));
	}
}
