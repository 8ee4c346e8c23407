package com.melrizo.player.util.synctime.client;

import java.net.InetAddress;

/**
 * Another player found on the LAN that this one can take its sync time and position from.
 */
public class Host {
    public final InetAddress address;

    public Host(InetAddress address) {
        this.address = address;
    }
}
