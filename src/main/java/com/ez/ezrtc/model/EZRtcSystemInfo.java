/*
 * Builds a JSON snapshot of device facts from android.os.Build and the Java runtime. Each call
 * reads the values afresh and returns the serialized text.
 */
package com.ez.ezrtc.model;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts of the device, sent with each room entry so the server can adapt the audio settings.
 */
public class EZRtcSystemInfo {

    /**
     * @return the facts as a JSON object text
     */
    public static String getInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the primary one. An
            // empty array gives an empty string instead of an index error.
            info.put("cpuAbi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            // availableProcessors counts the cores the runtime can use at this moment, which may
            // be fewer than the physical cores.
            info.put("cpuCores", Runtime.getRuntime().availableProcessors());
        } catch (JSONException e) {
            // Keys put before a failure stay in the object, so the returned text is still valid
            // JSON, though possibly partial.
            e.printStackTrace();
        }
        return info.toString();
    }
}
