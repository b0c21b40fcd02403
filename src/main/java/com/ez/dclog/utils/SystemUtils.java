/*
 * Static helpers that return the device model, the OS name and the OS release string.
 */
package com.ez.dclog.utils;

import android.os.Build;

/**
 * Device and system facts for the event log.
 */
public class SystemUtils {

    /**
     * The private constructor allows static use only.
     */
    private SystemUtils() {
    }

    public static String getDevModel() {
        return Build.MODEL;
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSversion() {
        return Build.VERSION.RELEASE;
    }
}
