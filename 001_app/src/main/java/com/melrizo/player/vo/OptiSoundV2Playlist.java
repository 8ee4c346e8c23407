package com.melrizo.player.vo;

import java.util.List;

/**
 * A playlist of the music service.
 */
public class OptiSoundV2Playlist {
    public String _id;
    public List<PlaylistAsset> assets;

    public static class PlaylistAsset {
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
