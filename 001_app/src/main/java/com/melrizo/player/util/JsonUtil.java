package com.melrizo.player.util;

import com.google.gson.Gson;

/**
 * JSON text of a value, as SignatureUtil signs it (Gson: a TreeMap keeps its key order).
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {}

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
