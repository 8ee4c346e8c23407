package com.melrizo.player.view.main;

/**
 * How a video fills its view: FIT keeps the aspect ratio inside the view, FILL stretches it,
 * INSIDE shows a smaller video at its own size, ZOOM fills the view and crops.
 */
public enum VideoScaleType {
    FIT,
    FILL,
    INSIDE,
    ZOOM;

    /**
     * The scale name of a display or playlist option, matched case-insensitively; null or unknown
     * names give FIT.
     */
    public static VideoScaleType fromName(String name) {
        for (VideoScaleType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return FIT;
    }
}
