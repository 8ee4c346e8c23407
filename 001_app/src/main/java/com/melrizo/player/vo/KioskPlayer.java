package com.melrizo.player.vo;

import java.util.Objects;

/**
 * A kiosk player module that slides and kiosk sessions are bound to; two are the same player when
 * their ids are.
 */
public class KioskPlayer {
    public String id;

    @Override
    public boolean equals(Object other) {
        return other instanceof KioskPlayer && Objects.equals(id, ((KioskPlayer) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
