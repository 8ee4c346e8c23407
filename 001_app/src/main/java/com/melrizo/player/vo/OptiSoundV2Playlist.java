package com.melrizo.player.vo;

import java.util.List;

/**
 * A playlist of the music service.
 */
public class OptiSoundV2Playlist {
    public String _id;
    public String name;
    public String lastUpdateDate;
    public List<PlaylistAsset> assets;

    /** A track: its file key (AWSS3ID) or stream URL (url), length in seconds and metadata. */
    public static class PlaylistAsset {
        public String _id;
        public String AWSS3ID;
        public String url;
        public double duration;
        public AssetMeta meta;
    }

    /** Track metadata. */
    public static class AssetMeta {
        public String album;
        public String artist;
        public String source;
        public String title;
        public String massiveMusicTrackId;
        public String massiveMusicReleaseId;
    }
}
