package com.melrizo.player.util;

import com.melrizo.player.App;

/**
 * Network addresses as the screens show them, and whether the device is online.
 */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    /**
     * A host address without what only gets in the way on screen: a leading "/", an IPv6 scope
     * ("%wlan0") and the IPv6 wrapping of an IPv4 address ("::ffff:"). Null gives "".
     */
    public static String format(String address) {
        if (address == null) {
            return "";
        }
        String result = address.startsWith("/") ? address.substring(1) : address;
        int scope = result.indexOf('%');
        if (scope >= 0) {
            result = result.substring(0, scope);
        }
        if (result.regionMatches(true, 0, "::ffff:", 0, 7) && result.indexOf('.') > 0) {
            result = result.substring(7);
        }
        return result;
    }

    /** The active network is connected. */
    public static boolean isConnected() {
        return LaunchHelper.isConnected(App.getInstance().settings.getConnectionInfo());
    }
}
