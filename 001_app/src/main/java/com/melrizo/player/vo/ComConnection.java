package com.melrizo.player.vo;

/**
 * A serial (COM) connection that commands are sent over: encoding "ascii" or "hex", and the line
 * ending after each command ("\r\n", "\r" or "\n"). Null fields take the device's COM data.
 */
public class ComConnection {
    public String encoding;
    public String lineEnding;
}
