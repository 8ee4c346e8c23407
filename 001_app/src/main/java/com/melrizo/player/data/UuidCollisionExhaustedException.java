package com.melrizo.player.data;

/**
 * Registration refused: the server found no free record for the device's UUID after its own
 * attempts (HTTP 409). Retrying with the same UUID cannot succeed.
 */
public class UuidCollisionExhaustedException extends Exception {
    public UuidCollisionExhaustedException(String uuid) {
        super("No free device record for UUID " + uuid);
    }
}
