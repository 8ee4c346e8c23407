package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * An RTSP camera or stream at the asset's link.
 */
public class RtspStreamSlideData extends VideoStreamSlideData {
    public RtspStreamSlideData(DisplayData displayData, Assets assets, boolean surface) {
        super(displayData, assets, surface);
    }
}
