package com.melrizo.player.vo;

import com.google.gson.JsonArray;

/**
 * One asset of a playlist. type is "file" or "web"; files have fileType "image", "video" or
 * "document"; web assets have webType ("youtube", "vimeo", ...) and webLink; app assets have
 * mAppType (an {@link AppType} name). A file is downloaded from its bucket and key (AWSS3ID);
 * duration is the seconds the asset shows (0: the player's default, or a video's own length).
 */
public class Assets {
    public String _id;
    public String type;
    public String mAppType;
    public String directory;
    public String webLink;
    public String fileType;
    public String webType;
    public String youtubeType;
    public String youtubeId;
    public String embedLink;
    public boolean isCaption;
    public JsonArray screenZones;
    public Options options;
    public int width;
    public int height;
    public double duration;
    public String AWSS3ID;
    public String bucket;
    public String userGesture;

    public boolean isSplitScreen() {
        return AppType.SPLIT_SCREEN.getName().equals(mAppType);
    }
}
