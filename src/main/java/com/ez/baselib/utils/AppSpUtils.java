/*
 * Keeps the app's host, app id, token and audio codec type in the shared SPUtils store, creating
 * that store from the given Context on any call that finds it missing, so any method can be the
 * first one called. Each getter supplies its own fallback for a key that was never written: the
 * built-in open-platform host for the host, an empty string for the app id and token, and 1 for
 * the audio codec type.
 */
package com.ez.baselib.utils;

import android.content.Context;

/**
 * 用于存储一些设置过的参数。
 * 存储参数有：host, appId, token, audioCodeType
 */
public class AppSpUtils {

    private static String KEY_HOST_DEFAULT = "KEY_HOST_DEFAULT";
    private static String KEY_APP_ID_DEFAULT = "KEY_APP_ID_DEFAULT";
    private static String KEY_TOKEN_DEFAULT = "KEY_TOKEN_DEFAULT";

    private static String KEY_AUDIO_CODE_TYPE_DEFAULT = "KEY_AUDIO_CODE_TYPE_DEFAULT";


    public static final int CLN_TYPE = 204;

    private static final String apiUrlOpen = "https://open.ys7.com";

    public static String getHost(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getStringValue(KEY_HOST_DEFAULT, apiUrlOpen);
    }

    /**
     * An empty host is stored as the built-in host, so getHost never returns an empty string after
     * a save; a null host throws NullPointerException from isEmpty.
     */
    public static void saveHost(Context context, String host) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setStringValue(KEY_HOST_DEFAULT, host.isEmpty() ? apiUrlOpen : host);
    }

    public static String getAppId(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getStringValue(KEY_APP_ID_DEFAULT, "");
    }

    /**
     * A null appId throws NullPointerException from isEmpty before anything is stored, and the
     * same holds for setToken.
     */
    public static void setAppId(Context context, String appId) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setStringValue(KEY_APP_ID_DEFAULT, appId.isEmpty() ? "" : appId);
    }

    public static String getToken(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getStringValue(KEY_TOKEN_DEFAULT, "");
    }

    public static void setToken(Context context, String token) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setStringValue(KEY_TOKEN_DEFAULT, token.isEmpty() ? "" : token);
    }

    /**
     * Returns 1 until setAudioCodeType has stored a value.
     */
    public static int getAudioCodeType(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getIntValue(KEY_AUDIO_CODE_TYPE_DEFAULT, 1);
    }

    public static void setAudioCodeType(Context context, int type) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setIntValue(KEY_AUDIO_CODE_TYPE_DEFAULT, type);
    }

}
