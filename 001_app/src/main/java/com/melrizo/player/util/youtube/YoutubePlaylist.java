package com.melrizo.player.util.youtube;

import java.io.File;

/**
 * A playlist of cached YouTube videos as VideoView plays it.
 */
public class YoutubePlaylist {

    /** One video file, with its WebVTT subtitle file and language when it has captions. */
    public static class Item {
        public final File videoFile;
        public final File subtitleFile;
        public final String subtitleLanguage;

        public Item(File videoFile, File subtitleFile, String subtitleLanguage) {
            this.videoFile = videoFile;
            this.subtitleFile = subtitleFile;
            this.subtitleLanguage = subtitleLanguage;
        }
    }
}
