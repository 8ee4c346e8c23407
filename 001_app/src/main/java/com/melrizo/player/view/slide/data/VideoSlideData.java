package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

import java.io.File;
import java.util.List;

/**
 * A video file, or a playlist of cached videos (playlistItems, of YoutubePlaylist.Item), with
 * optional captions. Without an asset duration the slide lasts until the video ends.
 */
public class VideoSlideData extends SlideData {
    public final boolean surface;
    public File captionFile;
    public String captionLang;
    public List playlistItems;

    public VideoSlideData(DisplayData displayData, Assets assets, MediaResource resource, String scale, boolean surface) {
        super(displayData, assets);
        this.resource = resource;
        this.scale = scale;
        this.surface = surface;
        this.duration = assetMillis(assets);
        this.resumeEnabled = true;
    }

    @Override
    public boolean usesSharedAudio() {
        return true;
    }

    @Override
    public boolean usesSurface() {
        return surface;
    }
}
