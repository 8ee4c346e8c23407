/*
 * Wraps a split-screen asset as a video slide, scaled by the display's default mode, with a
 * fallback duration.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

/**
 * A split-screen asset, shown through the media its loader fetched.
 */
public class SplitScreenSlideData extends VideoSlideData {
    public SplitScreenSlideData(DisplayData displayData, Assets assets, MediaResource resource, boolean surface) {
        super(displayData, assets, resource, displayData.scale, surface);
        // Only video media ends a zero-duration slide by itself; anything else, including no
        // resource, gets the default length.
        if (duration == 0 && (resource == null || resource.kind != MediaResource.KIND_VIDEO)) {
            duration = defaultMillis();
        }
    }
}
