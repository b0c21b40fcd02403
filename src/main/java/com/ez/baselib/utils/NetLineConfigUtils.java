/*
 * Tracks which network line and line group to use. The line id lives only in memory and reverts to
 * the default on process restart. The group id is cached in memory and also persisted in SPUtils,
 * loaded from there on first read.
 */
package com.ez.baselib.utils;

import android.content.Context;

public class NetLineConfigUtils {

    private static String KEY_NET_LINE_GROUP_DEFAULT = "KEY_NET_LINE_GROUP_DEFAULT";

    public static final int LINE_GROUP_ID_OUTSIDE = 1;
    public static final int LINE_GROUP_ID_INSIDE = 2;

    /**
     * -1 marks "not loaded yet"; any negative value triggers a load from preferences.
     */
    private static int curLineGroupId = -1;

    private static int curLineId = -1;


    /**
     * Returns LINE_GROUP_ID_OUTSIDE (1) while no line id has been saved.
     */
    public synchronized static int getNetLineId(Context context) {
        if (curLineId < 0) {
            return LINE_GROUP_ID_OUTSIDE;
        }
        return curLineId;
    }

    public static void saveNetLineId(Context context, int lineId) {
        curLineId = lineId;
    }


    /**
     * After the first call the cached value is returned without touching preferences, so later
     * edits to the stored key are not seen.
     */
    public static int getNetGroupLineId(Context context) {
        if (curLineGroupId < 0) {
            if (SPUtils.getInstance() == null) {
                SPUtils.init(context);
            }
            curLineGroupId = SPUtils.getInstance().getIntValue(KEY_NET_LINE_GROUP_DEFAULT, LINE_GROUP_ID_OUTSIDE);
        }
        return curLineGroupId;
    }

    public static void setNetGroupLineId(Context context, int lineGroupId) {
        // The cache is set before the write, so the getter sees the new group immediately.
        curLineGroupId = lineGroupId;

        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setIntValue(KEY_NET_LINE_GROUP_DEFAULT, lineGroupId);
    }
}
