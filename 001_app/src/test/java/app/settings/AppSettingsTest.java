/*
 * Checks that setServerHost replaces only the host and port of the stored server URL, keeping
 * scheme and path. An empty host leaves the stored URL as it was, read back through a new
 * AppSettings on the same application.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void savedHostReplacesTheHostOfTheServerUrl() {
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.setServerUrl("http://127.0.0.1:8080/api/");

		settings.setServerHost("127.0.0.1:9090");
		assertEquals("http://127.0.0.1:9090/api/", settings.getServerUrl());

		settings.setServerHost("");
		assertEquals("http://127.0.0.1:9090/api/", new AppSettings(RuntimeEnvironment.getApplication()).getServerUrl());
	}
}
