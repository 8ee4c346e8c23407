package com.melrizo.player.util;

/**
 * Parts of file paths and URLs.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** The last path segment, without query or fragment: "a/b/song.mp3?x=1" gives "song.mp3". */
    public static String fileNameOf(String path) {
        String clean = path.split("[?#]", 2)[0];
        return clean.substring(clean.lastIndexOf('/') + 1);
    }
}
