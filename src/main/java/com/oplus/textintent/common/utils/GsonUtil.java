/*
 * Turns objects into JSON and parses JSON back, using one Gson instance for every caller.
 */
package com.oplus.textintent.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON through one shared Gson; toBean answers null for null or malformed text.
 */
public final class GsonUtil {
    private static final String TAG = "GsonUtil";
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Malformed JSON is logged with the target class name and returned as null, so callers check
     * for null rather than catch an exception.
     */
    public static <T> T toBean(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(TAG, "toBean " + clazz.getSimpleName() + ": " + e);
            return null;
        }
    }
}
