package com.melrizo.player.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the log configuration file (FILE_NAME, key=value lines) from the log directory. Each
 * getter returns the raw value, or null when the file or the key is missing.
 */
public class ConfigReader {
	public static final String FILE_NAME = "log.conf";

	private final Properties properties = new Properties();

	public ConfigReader (String dir) {
		if (dir == null) {
			return;
		}
		File file = new File(dir, FILE_NAME);
		if (!file.isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			properties.clear();
		}
	}

	private String get (String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	public String getFileLogging () { return get("fileLogging"); }
	public String getOutput () { return get("output"); }
	public String getDebug () { return get("debug"); }
	public String getInfo () { return get("info"); }
	public String getWarn () { return get("warn"); }
	public String getError () { return get("error"); }
	public String getTrace () { return get("trace"); }
	public String getBuffering () { return get("buffering"); }
}
