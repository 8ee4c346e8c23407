package com.melrizo.player.data.updater;

/**
 * The update check found no newer version; version is the one installed.
 */
public class AppVersionLatestEx extends Throwable {
    public final String version;

    public AppVersionLatestEx(String version) {
        super("App is up to date: " + version);
        this.version = version;
    }
}
