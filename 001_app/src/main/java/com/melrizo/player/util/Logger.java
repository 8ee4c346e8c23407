/*
 * Static, process-wide logging to logcat and, optionally, to a daily file. A five-bit mask picks
 * which levels are emitted, and the enabled flag silences output as a whole. When buffering is on,
 * messages that are not emitted are kept in an in-memory list. configure reads a ConfigReader from
 * the log directory, applies each switch it finds, and then opens the file writer if file logging
 * is on. writeToFile does nothing until that writer exists.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class Logger {
	/**
	 * Bits: 0x01 debug, 0x02 info, 0x04 warn, 0x08 error, 0x10 trace; 0x1f starts with all five
	 * on.
	 */
	public static int logLevel = 0x1f;
	public static boolean enabled = true;
	public static boolean fileLogging = false;
	public static boolean bufferEnabled = false;
	private static String logDir = null;
	/**
	 * Holds only suppressed messages, in arrival order; nothing in this class clears it.
	 */
	static ArrayList  logBuffer = new ArrayList();
	static BufferedWriter logWriter = null;
	
	public static void buffer (String message) {
		logBuffer.add(message);
	}
	
	/**
	 * The first tag is used both as the logcat tag and as text appended to the message, so
	 * debug("x", "Net") logs "x | Net" under tag Net.
	 */
	public static void debug (String message, String...tags) {
		String tag = "PLAYER-DEBUG";
		if (tags != null && tags.length > 0) {
			tag = tags[0];
		}
		message = formatMessage(message, tags);
		if ((logLevel & 0x01) != 0 && enabled) {
			Log.d(tag, message);
			if (fileLogging) {
				writeToFile(message);
			}
		} else if (bufferEnabled) {
			buffer(message);
		}
	}

	public static void disableBuffering() {
		bufferEnabled = false;
	}
	
	public static void disableOutput() {
		enabled = false;
	}
	
	public static void disableDebugLog() {
		// The AND with the inverted bit clears only this level and leaves the others as they are;
		// repeating the call changes nothing.
		logLevel = logLevel & ~0x01;
	}
	
	public static void disableErrorLog() {
		logLevel = logLevel & ~0x08;
	}
	
	public static void disableInfoLog() {
		logLevel = logLevel & ~0x02;
	}
	
	public static void disableTraceLog() {
		logLevel = logLevel & ~0x010;
	}
	
	public static void disableWarnLog() {
		logLevel = logLevel & ~0x04;
	}
	
	public static void disableFileLogging() {
		fileLogging = false;
	}
	
	/**
	 * Unlike debug, the tag is not appended to the text, because formatMessage receives no tags
	 * here.
	 */
	public static void error (String message, String...tags) {
		String tag = "PLAYER-DEBUG";
		if (tags != null && tags.length > 0) {
			tag = tags[0];
		}
		message = formatMessage(message);
		if ((logLevel & 0x08) != 0 && enabled) {
			Log.e(tag, message);
			if (fileLogging) {
				writeToFile(message);
			}
		} else if (bufferEnabled) {
			buffer(message);
		}
	}

	public static void enableBuffering() {
		bufferEnabled = true;
	}
	
	public static void enableOutput() {
		enabled = true;
	}
	
	public static void enableDebugLog() {
		logLevel = logLevel | 0x01;
	}
	
	public static void enableErrorLog() {
		logLevel = logLevel | 0x08;
	}
	
	public static void enableInfoLog() {
		logLevel = logLevel | 0x02;
	}
	
	public static void enableTraceLog() {
		logLevel = logLevel | 0x010;
	}
	
	public static void enableWarnLog() {
		logLevel = logLevel | 0x04;
	}
	
	public static void enableFileLogging() {
		fileLogging = true;
	}

	private static String todayStamp() {
		// Locale.US keeps the digits ASCII whatever the device locale, so the file name keeps the
		// same form on every device.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static String formatMessage (String message, String...args) {
        if (args != null && args.length > 0) {
			message = message + " | " + args[0];
		}
		return message;
	}

	/**
	 * Creates <logDir>/LOG when missing. The name is melrizo__ plus yyyyMMdd plus .log. It is
	 * taken once at configure time, so the writer keeps that day's file for the whole run.
	 */
	static String logFilePath (Context ctx) {
		File dir = new File (Logger.getLogDir() + "/LOG");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Logger.getLogDir() + "/LOG/" + "melrizo__" + todayStamp() + ".log";
	}

	public static String getLogDir () {
		return logDir;
	}

	public static void configure (Context ctx, String externalLogDir) {
		// An empty directory skips the path check but is still stored by setLogDir.
		if (!TextUtils.isEmpty(externalLogDir)) {
			FileUtils.checkPath(externalLogDir);
		}
		setLogDir(externalLogDir);
		// Each switch below acts only on the exact strings "true" and "false". A null, or any
		// other value including different case, leaves the current setting unchanged.
		ConfigReader reader = new ConfigReader (Logger.getLogDir());
		if (reader.getFileLogging() != null) {
			if (reader.getFileLogging().equals("true")) {
				enableFileLogging();
			} else if (reader.getFileLogging().equals("false")) {
				disableFileLogging();
			}
		}
		if (reader.getOutput() != null) {
			if (reader.getOutput().equals("true")) {
				enableOutput();
			} else if (reader.getOutput().equals("false")) {
				disableOutput();
			}
		}
		if (reader.getDebug() != null) {
			if (reader.getDebug().equals("true")) {
				enableDebugLog();
			} else if (reader.getDebug().equals("false")) {
				disableDebugLog();
			}
		}
		if (reader.getInfo() != null) {
			if (reader.getInfo().equals("true")) {
				enableInfoLog();
			} else if (reader.getInfo().equals("false")) {
				disableInfoLog();
			}
		}
		if (reader.getWarn() != null) {
			if (reader.getWarn().equals("true")) {
				enableWarnLog();
			} else if (reader.getWarn().equals("false")) {
				disableWarnLog();
			}
		}
		if (reader.getError() != null) {
			if (reader.getError().equals("true")) {
				enableErrorLog();
			} else if (reader.getError().equals("false")) {
				disableErrorLog();
			}
		}
		if (reader.getTrace() != null) {
			if (reader.getTrace().equals("true")) {
				enableTraceLog();
			} else if (reader.getTrace().equals("false")) {
				disableTraceLog();
			}
		}
		if (reader.getBuffering() != null) {
			if (reader.getBuffering().equals("true")) {
				enableBuffering();
			} else if (reader.getBuffering().equals("false")) {
				disableBuffering();
			}
		}
		// The writer opens only if file logging is still on after the config is read. It appends
		// to an existing file of the same day, so a restart keeps the day's earlier lines. On
		// failure the writer keeps its previous value.
		if (fileLogging) {
			try {
				FileWriter w = new FileWriter (logFilePath(ctx), true);
		    	logWriter = new BufferedWriter (w);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setLogDir (String dir) {
		logDir = dir;
	}
	
	/**
	 * Always logs under the fixed tag and accepts no tags.
	 */
	public static void warn (String message) {
		message = formatMessage(message);
		if ((logLevel & 0x04) != 0 && enabled) {
			Log.w("PLAYER-DEBUG", message);
			if (fileLogging) {
				writeToFile(message);
			}
		} else if (bufferEnabled) {
			buffer(message);
		}
	}
	
	/**
	 * Each line ends with CRLF and is flushed immediately, so it is written out before the call
	 * returns. Without a writer the message is not written to any file.
	 */
	static void writeToFile (String message) {
		if (logWriter != null) {
		    try {
				logWriter.write (message + "\r\n");
				logWriter.flush();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
	}
}
