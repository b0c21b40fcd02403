/*
 * Wraps one static Gson so callers serialise and parse without handling exceptions. Each method
 * catches RuntimeException, logs a warning under TAG and returns null.
 */
package com.ez.baselib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson instance. Bad or empty input gives null instead of an exception.
 */
public class GsonUtils {

    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        try {
            // A null object gives the string "null" from Gson, not a null return.
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "json failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Text made only of whitespace counts as empty too.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "json failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * This overload serves generic targets such as lists, whose element type a Class cannot carry.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "json failed: " + e.getMessage());
            return null;
        }
    }
}
