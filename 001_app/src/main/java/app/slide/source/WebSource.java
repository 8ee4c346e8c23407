package app.slide.source;

import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Web page slide: the asset's link in a web view.
 */
public class WebSource extends SlideSource {
    protected WebSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public NativeWebSlideData createData() {
        return new NativeWebSlideData(displayData, assets, assets.webLink);
    }
}
