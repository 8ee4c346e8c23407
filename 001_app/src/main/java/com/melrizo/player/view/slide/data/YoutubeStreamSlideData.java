package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/**
 * A resolved YouTube stream: a live HLS manifest, or a video URL with its separate audio URL
 * (the stream's dashUrl), plus an optional WebVTT subtitle file.
 */
public class YoutubeStreamSlideData extends VideoStreamSlideData {
    public final String videoId;
    public final boolean isHls;
    public final String audioUrl;
    public File subtitleFile;
    public String subtitleLanguage;

    public YoutubeStreamSlideData(DisplayData displayData, Assets assets, boolean surface, String videoId,
                                  String streamUrl, String dashUrl, boolean live) {
        super(displayData, assets, surface);
        this.videoId = videoId;
        this.url = streamUrl;
        this.isHls = live;
        this.audioUrl = dashUrl;
        this.resumeEnabled = !live;
    }
}
