package com.melrizo.player.util;

import java.io.File;

/**
 * File helpers shared across the app.
 */
public abstract class FileUtils {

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
}
