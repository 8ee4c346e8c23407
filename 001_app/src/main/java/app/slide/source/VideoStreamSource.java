/*
 * Turns a video streaming asset into slide data with no lookup: it only asks VideoRenderMode
 * whether config and asset call for surface rendering and passes that flag on.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.VideoStreamSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class VideoStreamSource extends SlideSource {
    protected VideoStreamSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    /**
     * @return built {@link VideoStreamSlideData}
     */
    @Override
    public VideoStreamSlideData createData() {
        boolean surface = VideoRenderMode.usesSurface(
                App.getInstance().config, assets);
        return new VideoStreamSlideData(displayData, assets, surface);
    }
}
