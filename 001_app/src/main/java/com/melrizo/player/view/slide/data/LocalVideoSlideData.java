package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

import java.io.File;

/**
 * A video of a local folder; duration is the file's own length (0 when unknown: until it ends).
 */
public class LocalVideoSlideData extends VideoSlideData {
    public LocalVideoSlideData(DisplayData displayData, Assets assets, File file, String scale, long duration, boolean surface) {
        super(displayData, assets, new MediaResource(MediaResource.KIND_VIDEO, file), scale, surface);
        this.name = file.getName();
        this.duration = duration;
        this.resumeEnabled = false;
    }
}
