package com.melrizo.player.util;

import java.util.Locale;

/**
 * Tells live streams from media files that can be downloaded whole.
 */
public final class MediaUrlUtil {

    private MediaUrlUtil() {
    }

    /** A streaming protocol (rtsp, rtmp) or a stream playlist (.m3u8, .m3u, .pls, .mpd). */
    public static boolean isStream(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.startsWith("rtsp://") || lower.startsWith("rtmp://")) {
            return true;
        }
        String clean = lower.split("[?#]", 2)[0];
        return clean.endsWith(".m3u8") || clean.endsWith(".m3u") || clean.endsWith(".pls") || clean.endsWith(".mpd");
    }
}
