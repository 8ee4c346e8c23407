package com.melrizo.player.vo;

/**
 * What a player fragment is built from (BasePlayerFragment.newInstance). Subclasses carry the data.
 */
public class PlayerData {
}
