package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Shows why an asset can't play, for the slide duration; not counted as a view.
 */
public class ErrorSlideData extends SlideData {
    public final String message;

    public ErrorSlideData(DisplayData displayData, Assets assets, String message) {
        super(displayData, assets);
        this.message = message;
        this.statsDisabled = true;
    }
}
