package com.melrizo.player.vo;

/**
 * Signature parameters of a signed request; expires is in epoch milliseconds.
 */
public class ApiSecure {
    public String accessKeyId;
    public String signature;
    public long expires;

    public ApiSecure(String accessKeyId, String signature, long expires) {
        this.accessKeyId = accessKeyId;
        this.signature = signature;
        this.expires = expires;
    }
}
