package com.melrizo.player.vo;

/**
 * Player data of a slide display: the playlist shown and its default scale mode.
 */
public class DisplayData extends PlayerData {
    public String scale;
    public Playlists playlist;
}
