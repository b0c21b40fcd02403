/*
 * Exposes the engine instance from a plugin that is looked up once when the class loads, and
 * returns null when no plugin was found.
 */
package com.ez.rtcplugin;

import com.ez.basertc.api.IEzrtcEngineInterface;
import com.ez.basertc.api.IEzrtcEnginePlugin;

public class ErtcEngineManger {

    private static final IEzrtcEnginePlugin ezrtcEnginePlugin =
            ErtcEnginePluginManager.service(IEzrtcEnginePlugin.class);

    public static IEzrtcEngineInterface getEzrtcEngineInstance() {
        if (ezrtcEnginePlugin == null)
            return null;

        return ezrtcEnginePlugin.getEzrtcEngineInstance();
    }
}
