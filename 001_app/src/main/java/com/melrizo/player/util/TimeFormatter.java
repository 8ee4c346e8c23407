package com.melrizo.player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the server sends them (ISO 8601, e.g. 2024-05-01T10:00:00.000Z) and as the app shows
 * them.
 */
public final class TimeFormatter {
    private static final String ISO_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Pattern FRACTION = Pattern.compile("\\.(\\d+)");

    private TimeFormatter() {
    }

    /**
     * Epoch ms of an ISO date-time; its zone is Z, ±hh:mm or ±hhmm (none counts as UTC) and the
     * fraction of a second is optional. 0 when it can't be read.
     */
    public static long toMillis(String iso) {
        long local = parse(iso, TimeZone.getTimeZone("UTC"));
        if (local == 0L) {
            return 0L;
        }
        String zone = iso.substring(19).replaceFirst("^\\.\\d*", "");
        if (zone.isEmpty() || zone.equals("Z")) {
            return local;
        }
        if (!zone.matches("[+-]\\d{2}:?\\d{2}")) {
            return 0L;
        }
        String digits = zone.replace(":", "");
        long offset = (Integer.parseInt(digits.substring(1, 3)) * 60L + Integer.parseInt(digits.substring(3, 5))) * 60000L;
        return digits.charAt(0) == '+' ? local - offset : local + offset;
    }

    /**
     * Epoch ms of the same wall-clock date and time in the device's time zone: the zone of the
     * text is ignored, so "2024-05-01T10:00:00Z" is 10:00 here. 0 when it can't be read.
     */
    public static long toLocalMillis(String iso) {
        return parse(iso, TimeZone.getDefault());
    }

    /** yyyy-MM-ddTHH:mm:ss plus an optional fraction, read in the given zone; 0 when it can't be read. */
    private static long parse(String iso, TimeZone zone) {
        if (iso == null || iso.length() < 19) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone);
        long millis;
        try {
            millis = format.parse(iso.substring(0, 19)).getTime();
        } catch (ParseException e) {
            return 0L;
        }
        Matcher fraction = FRACTION.matcher(iso.substring(19));
        if (fraction.lookingAt()) {
            millis += Integer.parseInt((fraction.group(1) + "00").substring(0, 3));
        }
        return millis;
    }

    /** "03:00" for 3, 0. */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** ISO 8601 in UTC with milliseconds. */
    public static String formatUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_UTC, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Local date and time that fits in a name, e.g. 20240501_103000. */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
