package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * A Vimeo video played natively from the rendition URL its config gave.
 */
public class VimeoSlideData extends VideoStreamSlideData {
    public VimeoSlideData(DisplayData displayData, Assets assets, boolean surface, String url) {
        super(displayData, assets, surface);
        this.url = url;
        this.resumeEnabled = true;
    }
}
