/*
 * Turns an RTSP stream asset into slide data with no download or lookup: it only asks
 * VideoRenderMode whether the app config and asset call for surface rendering, and passes that
 * flag on.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.RtspStreamSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class RtspStreamSource extends SlideSource {
    protected RtspStreamSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    /**
     * @return built {@link RtspStreamSlideData}
     */
    @Override
    public RtspStreamSlideData createData() {
        boolean surface = VideoRenderMode.usesSurface(
                App.getInstance().config, assets);
        return new RtspStreamSlideData(displayData, assets, surface);
    }
}
