package com.melrizo.player.view.main;

/**
 * Screen rotations the player applies in software. value is the stored setting and the device's
 * orientation as the server sends it; degrees is the clockwise turn of the content.
 */
public enum Rotation {
    LANDSCAPE("landscape", 0),
    ROTATION_90("portrait", 90),
    ROTATION_180("landscape_reverse", 180),
    ROTATION_270("portrait_reverse", 270);

    public final String value;
    public final int degrees;

    Rotation(String value, int degrees) {
        this.value = value;
        this.degrees = degrees;
    }

    /** The rotation whose value matches, ignoring case; LANDSCAPE for null or an unknown value. */
    public static Rotation fromValue(String value) {
        for (Rotation rotation : values()) {
            if (rotation.value.equalsIgnoreCase(value)) {
                return rotation;
            }
        }
        return LANDSCAPE;
    }
}
