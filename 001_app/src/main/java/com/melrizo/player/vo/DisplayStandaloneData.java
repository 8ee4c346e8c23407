package com.melrizo.player.vo;

/**
 * Player data of the standalone mode, where the device shows local content without the server.
 */
public class DisplayStandaloneData extends DisplayData {
}
