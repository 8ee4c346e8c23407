package com.melrizo.player.vo;

/**
 * Content that a screen shows; MainActivity asks it whether video is among it.
 */
public interface Resource {
    boolean isHaveVideo();
}
