/*
 * Holds a document slide's file, page count and scale; the base constructor derives its content id
 * and duration from the asset.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

/**
 * A PDF document whose pages share the slide duration.
 */
public class DocumentSlideData extends SlideData {
    public final int pageCount;

    public DocumentSlideData(DisplayData displayData, Assets assets, MediaResource resource, int pageCount, String scale) {
        super(displayData, assets);
        this.resource = resource;
        this.pageCount = pageCount;
        // Overrides the display's scale, which the base constructor set.
        this.scale = scale;
    }
}
