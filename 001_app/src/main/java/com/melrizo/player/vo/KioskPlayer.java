package com.melrizo.player.vo;

/**
 * A kiosk player module that slides and kiosk sessions are bound to.
 */
public class KioskPlayer {
}
