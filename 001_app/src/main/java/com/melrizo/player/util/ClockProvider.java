package com.melrizo.player.util;

/**
 * The clock App.getCurrentTimeMillis() reads (handed in through AppInjector.setClock).
 */
public class ClockProvider {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
