/*
 * Builds video slide data from a file resource supplied by FileSource. It decides surface
 * rendering for that file and prepares SurfaceVideoSupport when the surface is used. It then
 * attaches the scale.
 */
package app.slide.source;

import playback.SurfaceVideoSupport;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;
import media.MediaResource;

import storage.FileStorage;

public class VideoSource extends FileSource {

    protected VideoSource(DisplayData displayData, Assets assets,
                          FileStorage storage, DownloadListener listener) {
        super(displayData, assets, storage, listener);
    }

    /**
     * Playlist options, when present, win even if their video scale is empty; otherwise the
     * display's scale is used. Asset options are not consulted, unlike the local folder scanner.
     */
    private String scaleForVideo() {
        String scale = displayData.scale;
        if (displayData.playlist != null && displayData.playlist.options != null) {
            return displayData.playlist.options.getScaleVideo();
        }
        return scale;
    }

    @Override
    protected VideoSlideData createVideoSlide(MediaResource res) {
        boolean surface = VideoRenderMode.usesSurfaceForFile(
                App.getInstance().config, assets, res.file);
        if (surface) {
            // Runs only on the surface path, and before the slide data is built.
            SurfaceVideoSupport.prepare(App.getInstance(), res.file);
        }
        return new VideoSlideData(
                displayData, assets, res, scaleForVideo(), surface);
    }
}
