package com.melrizo.player.vo;

/**
 * The "powered by" branding that the player shows when the device asks for it.
 */
public class PowerByMelriZo {
}
