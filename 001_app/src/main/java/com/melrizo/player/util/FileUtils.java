package com.melrizo.player.util;

import android.content.Context;
import android.os.StatFs;

import com.google.gson.Gson;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.StorageStat;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File helpers shared across the app.
 */
public abstract class FileUtils {
	private static final String APP_DIR_MARK = "/Android/data/";
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	/**
	 * Creates the directory when it is missing. A null or empty path is left alone.
	 */
	public static boolean checkPath (String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The volume of an app directory on it, as people know it: "/storage/1234-ABCD" for
	 * "/storage/1234-ABCD/Android/data/<package>/files". Other paths stay as they are.
	 */
	public static String formatPath (String path) {
		if (path == null) {
			return null;
		}
		int mark = path.indexOf(APP_DIR_MARK);
		return mark > 0 ? path.substring(0, mark) : path;
	}

	/**
	 * Used and available bytes of the file system holding the file; null when it can't be read.
	 */
	public static StorageStat getStorageStat (File file) {
		try {
			StatFs stat = new StatFs(file.getPath());
			StorageStat result = new StorageStat();
			result.available = stat.getAvailableBytes();
			result.used = stat.getTotalBytes() - result.available;
			return result;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Bytes in the largest unit that keeps the number at 1 or more, with one decimal from KB on:
	 * 512 B, 1.5 KB, 2.0 GB.
	 */
	public static String formatSize (long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	/**
	 * Marks an existing file as just used (its modification time); a path that is no file, such
	 * as a URL, is left alone.
	 */
	public static void touch (File file) {
		if (file.isFile()) {
			file.setLastModified(System.currentTimeMillis());
		}
	}

	/**
	 * The device config bundled in the assets; an empty config when the asset can't be read.
	 */
	public static DeviceConfig loadDeviceConfig (Context context, String assetName) {
		try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
			DeviceConfig config = new Gson().fromJson(reader, DeviceConfig.class);
			return config != null ? config : new DeviceConfig();
		} catch (Exception e) {
			Logger.error("FileUtils::loadDeviceConfig " + assetName + " " + e);
			return new DeviceConfig();
		}
	}
}
