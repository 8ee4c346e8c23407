package com.melrizo.player.vo;

/**
 * The device's screen as reported to the server: size in pixels, density and whether it is on.
 */
public class ScreenInfo {
    public int width;
    public int height;
    public int densityDpi;
    public boolean screenOn;
}
