package com.melrizo.player.view.main;

/**
 * Screen rotations; value is the name stored in the rotation setting and sent as the device
 * orientation.
 */
public enum Rotation {
    LANDSCAPE("landscape"),
    ROTATION_90("portrait"),
    ROTATION_180("reverse_landscape"),
    ROTATION_270("reverse_portrait");

    public final String value;

    Rotation(String value) {
        this.value = value;
    }
}
