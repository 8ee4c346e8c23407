package com.melrizo.player.vo;

/**
 * How the user left the player.
 */
public enum UserExitType {
    BACK_PRESSED,
    LEAVE_HINT,
    EXIT_PRESSED
}
