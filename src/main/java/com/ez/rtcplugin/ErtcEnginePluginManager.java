/*
 * Looks up an optional plug-in through ServiceLoader. Each call builds a new loader, so each call
 * that finds a provider creates a new instance instead of reusing one.
 */
package com.ez.rtcplugin;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds plug-ins registered under META-INF/services.
 */
public class ErtcEnginePluginManager {

    /**
     * @return the first registered implementation of the type, or null when none is registered
     */
    public static <T> T service(Class<T> type) {
        Iterator<T> iterator = ServiceLoader.load(type).iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
