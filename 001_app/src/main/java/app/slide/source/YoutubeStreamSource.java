/*
 * Carries the stream details resolved in SlideSourceFactory (video id, stream URL, DASH URL and
 * live flag) into YoutubeStreamSlideData. Surface rendering is decided from config and asset
 * rather than from a file.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.YoutubeStreamSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/**
 * Native playback of a YouTube stream.
 */
public class YoutubeStreamSource extends SlideSource {

    private final String videoId;
    private final String streamUrl;
    private final String dashUrl;
    private final boolean live;
    private final File captionFile;
    private final String captionLang;

    protected YoutubeStreamSource(DisplayData displayData, Assets assets,
                                  String videoId, String streamUrl, String dashUrl, boolean live,
                                  File captionFile, String captionLang) {
        super(displayData, assets);
        this.videoId = videoId;
        this.streamUrl = streamUrl;
        this.dashUrl = dashUrl;
        this.live = live;
        this.captionFile = captionFile;
        this.captionLang = captionLang;
    }

    @Override
    public YoutubeStreamSlideData createData() {
        boolean surface = VideoRenderMode.usesSurface(App.getInstance().config, assets);
        YoutubeStreamSlideData data = new YoutubeStreamSlideData(
                displayData, assets, surface, videoId, streamUrl, dashUrl, live);
        // Copied without a check, so both are null when no language was found. The factory looks
        // up a language only when the asset enables captions.
        data.subtitleFile = captionFile;
        data.subtitleLanguage = captionLang;
        return data;
    }
}
