package com.melrizo.player.util;

import android.net.Uri;

/**
 * Server URLs as settings store them (host[:port]) and as screens show them.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** host[:port] of a URL; a text without scheme is read as a host. Null when there is no host. */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        String text = url.trim();
        Uri uri = Uri.parse(text.contains("://") ? text : "http://" + text);
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            return null;
        }
        return uri.getPort() >= 0 ? host + ":" + uri.getPort() : host;
    }

    /** The URL without its scheme and trailing "/": "https://api.example/" shows as "api.example". */
    public static String toDisplayUrl(String url) {
        if (url == null) {
            return "";
        }
        String result = url.trim();
        int scheme = result.indexOf("://");
        if (scheme >= 0) {
            result = result.substring(scheme + 3);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
