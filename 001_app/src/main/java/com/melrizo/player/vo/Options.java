package com.melrizo.player.vo;

/**
 * Scale modes of an asset or a playlist ("fit", "fill", ...); null when not set.
 */
public class Options {
    public String scaleImage;
    public String scaleVideo;

    public String getScaleImage() {
        return scaleImage;
    }

    public String getScaleVideo() {
        return scaleVideo;
    }
}
