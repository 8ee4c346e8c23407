package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * A video played from a URL (the asset's link); without an asset duration it lasts until it ends.
 */
public class VideoStreamSlideData extends SlideData {
    public final boolean surface;
    public String url;

    public VideoStreamSlideData(DisplayData displayData, Assets assets, boolean surface) {
        super(displayData, assets);
        this.surface = surface;
        this.url = assets.webLink;
        this.duration = assetMillis(assets);
    }

    @Override
    public boolean usesSharedAudio() {
        return true;
    }

    @Override
    public boolean usesSurface() {
        return surface;
    }

    @Override
    public String getMediaUrl() {
        return url;
    }
}
