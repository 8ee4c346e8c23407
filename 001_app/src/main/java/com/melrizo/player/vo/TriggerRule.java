package com.melrizo.player.vo;

/**
 * A sensor rule of the serial port; event names what it reacts to.
 */
public class TriggerRule {
    public String event;
}
