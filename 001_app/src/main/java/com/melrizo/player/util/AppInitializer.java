package com.melrizo.player.util;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * What the main screen sets up once per process before its work starts: an Rx error that no
 * subscriber can take any more (a stream already disposed when its request fails) is logged
 * instead of ending the process.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init() {
        if (RxJavaPlugins.getErrorHandler() == null) {
            RxJavaPlugins.setErrorHandler(e -> Logger.error("AppInitializer::undeliverable " + e));
        }
    }
}
