package com.melrizo.player.vo;

/**
 * Server answer to the Esper information report.
 */
public class EsperDeviceRes {
}
