package com.melrizo.player.util.youtube;

import android.content.SharedPreferences;

import app.settings.AppSettings;

/**
 * The YouTube settings, read straight from the app's preferences.
 */
public class YoutubeSettings {
    private final SharedPreferences prefs;

    private YoutubeSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static YoutubeSettings from(SharedPreferences prefs) {
        return new YoutubeSettings(prefs);
    }

    /** Whether an asset's embed link may be used (AppSettings.isYoutubeEmbedEnabled reads the same key). */
    public boolean isEmbedEnabled() {
        return prefs.getBoolean(AppSettings.KEY_YOUTUBE_EMBED, true);
    }
}
