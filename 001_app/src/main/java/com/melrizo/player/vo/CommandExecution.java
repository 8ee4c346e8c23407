package com.melrizo.player.vo;

/**
 * Results that a remote command reports back.
 */
public class CommandExecution {
    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_ERROR = "ERROR";
}
