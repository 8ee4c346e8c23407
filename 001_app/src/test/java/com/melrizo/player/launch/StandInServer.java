package com.melrizo.player.launch;

import android.content.Context;

import java.io.IOException;

import app.settings.AppSettings;
import common.PrefsUtil;
import standin.PlayerServer;

/**
 * The launcher's side of the server stand-in: starts stubs/standin's PlayerServer on 127.0.0.1
 * (a free port) and points the app's server-URL setting at it. Tests and the start command use it.
 */
public final class StandInServer {

    /** The stand-in's data file, relative to the project root. */
    public static final String DATA_FILE = "stubs/standin/server-data.json";

    private StandInServer() {}

    public static PlayerServer start(Context context, String dataFile) throws IOException {
        PlayerServer server = PlayerServer.start(dataFile, 0);
        new AppSettings(context).setServerUrl(server.getBaseUrl());
        return server;
    }

    /**
     * Points the player's content at the stand-in: asset files (signed file URLs: the stored domain),
     * background-music files (the file-CDN setting) and the Vimeo and YouTube URL settings, for which
     * it answers from its data; and the short links of the troubleshooting figures (the stand-in has
     * none: no picture).
     */
    public static void pointPlayerContent(Context context, PlayerServer server) {
        AppSettings settings = new AppSettings(context);
        settings.setYoutubeUrl(server.getBaseUrl());
        settings.setYoutubePlayerUrl(server.getBaseUrl() + "yt/");
        settings.setVimeoUrl(server.getBaseUrl());
        settings.setVimeoPlayerUrl(server.getBaseUrl());
        settings.setFileCdnUrl(server.getBaseUrl() + "files");
        PrefsUtil.getPreferences(context).edit().putString("domain", server.getBaseUrl() + "files").apply();
        settings.setLinksUrl(server.getBaseUrl() + "links/");
    }
}
