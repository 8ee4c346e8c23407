package com.melrizo.player.vo;

/**
 * A serial (COM) connection that commands are sent over.
 */
public class ComConnection {
}
