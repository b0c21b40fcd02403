// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Process-wide engine switches; each value given is kept for tests to read. */
public final class EZGlobalSDK {
    private static final Map<Integer, Integer> BAV_CONFIG = new HashMap<>();
    private static final List<Integer> NETWORK_CHANGES = new ArrayList<>();
    private static volatile boolean audioRouteEnabled = true;
    private static volatile boolean logPrintEnabled;

    private EZGlobalSDK() {
    }

    public static void enableAudioRoute(boolean enable) {
        audioRouteEnabled = enable;
    }

    public static synchronized void setBavConfig(int key, int value) {
        BAV_CONFIG.put(key, value);
    }

    public static void setLogPrintEnable(boolean enable) {
        logPrintEnabled = enable;
    }

    public static synchronized void setNetworkChange(int change) {
        NETWORK_CHANGES.add(change);
    }

    /** True until enableAudioRoute(false). */
    public static boolean isAudioRouteEnabled() {
        return audioRouteEnabled;
    }

    /** The last value set for key, or null. */
    public static synchronized Integer getBavConfig(int key) {
        return BAV_CONFIG.get(key);
    }

    /** A copy of every key and its last value. */
    public static synchronized Map<Integer, Integer> getBavConfigs() {
        return new HashMap<>(BAV_CONFIG);
    }

    public static boolean isLogPrintEnabled() {
        return logPrintEnabled;
    }

    /** The last value given to setNetworkChange, or null. */
    public static synchronized Integer getNetworkChange() {
        return NETWORK_CHANGES.isEmpty() ? null : NETWORK_CHANGES.get(NETWORK_CHANGES.size() - 1);
    }

    /** A copy of every value given to setNetworkChange, oldest first. */
    public static synchronized List<Integer> getNetworkChanges() {
        return new ArrayList<>(NETWORK_CHANGES);
    }
}
