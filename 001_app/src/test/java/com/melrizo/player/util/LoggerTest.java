/*
 * Tests how Logger reads its switches from a config file, named by ConfigReader.FILE_NAME, in a
 * log directory, and how it writes day files there. Logger keeps its state in static fields, so
 * reset restores them before each test. configure must run before logging, or the file flag from
 * the config has no effect.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void reset() {
		// The flags are static and outlive a test; resetting them keeps one test's config from
		// carrying into the next.
		Logger.fileLogging = false;
		Logger.enabled = true;
		Logger.logLevel = 0x1f;
		Logger.logWriter = null;
	}

	/**
	 * Creates a fresh logs folder under the temporary folder, holding only the config file with
	 * the given text.
	 */
	private File logDirWith(String config) throws Exception {
		File dir = tmp.newFolder("logs");
		Files.write(new File(dir, ConfigReader.FILE_NAME).toPath(), config.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	@Test
	public void fileLoggingFromConfigWritesTheDaysLogFile() throws Exception {
		File dir = logDirWith("fileLogging=true\n");
		Logger.configure(RuntimeEnvironment.getApplication(), dir.getPath());
		Logger.error("disk full", "STORAGE");

		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// Day files sit in a LOG subfolder and are named after the current date in yyyyMMdd form;
		// each message becomes one CRLF-terminated line.
		File log = new File(dir, "LOG/melrizo__" + day + ".log");
		assertEquals("disk full\r\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

		// A restart on the same day goes on in that file.
		Logger.configure(RuntimeEnvironment.getApplication(), dir.getPath());
		Logger.error("restarted", "APP");
		assertEquals("disk full\r\nrestarted\r\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void valueOtherThanTrueOrFalseKeepsTheCurrentFlag() throws Exception {
		// output=yes is neither true nor false, so enabled stays as reset left it. debug=false
		// lowers the level from 0x1f to 0x1e, and fileLogging stays off.
		File dir = logDirWith("output=yes\ndebug=false\n");
		Logger.configure(RuntimeEnvironment.getApplication(), dir.getPath());
		assertTrue(Logger.enabled);
		assertFalse(Logger.fileLogging);
		assertEquals(0x1e, Logger.logLevel);
	}
}
