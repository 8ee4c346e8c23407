package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

import java.io.File;

/**
 * An image of a local folder.
 */
public class LocalImageSlideData extends ImageSlideData {
    public LocalImageSlideData(DisplayData displayData, Assets assets, File file, String scale) {
        super(displayData, assets, new MediaResource(MediaResource.KIND_IMAGE, file), scale);
        this.name = file.getName();
        // The folder asset's duration is the whole folder's; each image shows for the default.
        this.duration = defaultMillis();
    }
}
