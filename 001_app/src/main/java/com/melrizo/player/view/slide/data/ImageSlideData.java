/*
 * Holds an image slide's file and scale; its duration comes from the asset, else from the slide
 * duration setting.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

/**
 * An image file shown for the slide duration.
 */
public class ImageSlideData extends SlideData {
    public ImageSlideData(DisplayData displayData, Assets assets, MediaResource resource, String scale) {
        super(displayData, assets);
        this.resource = resource;
        // Replaces the display's scale from the base constructor.
        this.scale = scale;
    }
}
