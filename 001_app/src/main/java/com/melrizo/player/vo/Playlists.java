package com.melrizo.player.vo;

import java.util.List;

/**
 * A playlist: its assets in play order and the options that override the assets' own.
 */
public class Playlists {
    public Options options;
    public List<Assets> assets;
}
