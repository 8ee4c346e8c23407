package com.melrizo.player.vo;

/**
 * Used and available bytes of one storage directory.
 */
public class StorageStat {
    public long used;
    public long available;
}
