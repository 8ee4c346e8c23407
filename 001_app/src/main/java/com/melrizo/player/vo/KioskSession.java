package com.melrizo.player.vo;

/**
 * A running kiosk session.
 */
public class KioskSession {
}
