/*
 * Wraps a YouTube video already held in the cache as ordinary video slide data. The file becomes a
 * video MediaResource, the scale comes from the playlist or the display, and surface rendering is
 * decided for that file. Captions are attached only when the asset enables them and a language was
 * found.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

import java.io.File;

/**
 * Native playback of a YouTube video from the cache
 * ( {@link com.melrizo.player.util.youtube.YoutubeCache}).
 */
public class YoutubeNativeSource extends SlideSource {

    private final File videoFile;
    private final File captionFile;
    private final String captionLang;

    protected YoutubeNativeSource(DisplayData displayData, Assets assets,
                                  File videoFile, File captionFile, String captionLang) {
        super(displayData, assets);
        this.videoFile = videoFile;
        this.captionFile = captionFile;
        this.captionLang = captionLang;
    }

    /**
     * Playlist options, when present, override the display scale even if their value is empty.
     */
    private String scaleForVideo() {
        String scale = displayData.scale;
        if (displayData.playlist != null && displayData.playlist.options != null) {
            return displayData.playlist.options.getScaleVideo();
        }
        return scale;
    }

    @Override
    public VideoSlideData createData() {
        boolean surface = VideoRenderMode.usesSurfaceForFile(
                App.getInstance().config, assets, videoFile);
        MediaResource res = new MediaResource(MediaResource.KIND_VIDEO, videoFile);
        VideoSlideData data = new VideoSlideData(
                displayData, assets, res, scaleForVideo(), surface);
        // Both caption fields are set together; otherwise they keep whatever VideoSlideData starts
        // with.
        if (assets.isCaption && captionLang != null) {
            data.captionFile = captionFile;
            data.captionLang = captionLang;
        }
        return data;
    }
}
