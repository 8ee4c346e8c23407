package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * A web page shown in a web view for the slide duration.
 */
public class NativeWebSlideData extends SlideData {
    public final String url;

    public NativeWebSlideData(DisplayData displayData, Assets assets, String url) {
        super(displayData, assets);
        this.url = url;
    }
}
