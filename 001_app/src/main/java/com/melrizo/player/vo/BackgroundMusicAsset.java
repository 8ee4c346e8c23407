package com.melrizo.player.vo;

import java.util.List;

/**
 * The background-music asset of a device: its songs in play order. lastUpdated tells versions apart.
 */
public class BackgroundMusicAsset {
    public String assetId;
    public String playlistName;
    public String lastUpdated;
    public List<Item> songs;

    public static class Item {
        public String path;
        public String trackAssetId;
        public OptiSoundV2Playlist.AssetMeta meta;
        public ItemMeta metadata;
    }

    /** length is the track length in milliseconds; 0 when unknown. */
    public static class ItemMeta {
        public double length;
    }
}
