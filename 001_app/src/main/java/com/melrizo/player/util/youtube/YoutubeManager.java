package com.melrizo.player.util.youtube;

import com.melrizo.player.App;

/**
 * The app's native YouTube playback: the stream resolver and the tracker of how each video
 * played, one pair per app instance. Null until the app is up.
 */
public class YoutubeManager {
    private static YoutubeManager instance;

    private final App app;
    private final YoutubeTracker tracker = new YoutubeTracker();
    private final StreamResolver streamResolver = new StreamResolver(tracker);

    private YoutubeManager(App app) {
        this.app = app;
    }

    public static synchronized YoutubeManager getInstance() {
        App app = App.getInstance();
        if (app != null && (instance == null || instance.app != app)) {
            instance = new YoutubeManager(app);
        }
        return instance;
    }

    public StreamResolver getStreamResolver() {
        return streamResolver;
    }

    public YoutubeTracker getTracker() {
        return tracker;
    }
}
