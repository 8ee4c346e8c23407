package app.slide.source;

import com.melrizo.player.view.slide.data.YoutubeWebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * YouTube in a web view, used when no native route plays the asset.
 */
public class YoutubeWebSource extends SlideSource {
    protected YoutubeWebSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public YoutubeWebSlideData createData() {
        return new YoutubeWebSlideData(displayData, assets);
    }
}
