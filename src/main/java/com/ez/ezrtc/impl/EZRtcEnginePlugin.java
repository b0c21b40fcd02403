package com.ez.ezrtc.impl;

import com.ez.basertc.api.IEzrtcEngineInterface;
import com.ez.basertc.api.IEzrtcEnginePlugin;

/**
 * Registers this module's engine with the plug-in lookup (META-INF/services).
 */
public class EZRtcEnginePlugin implements IEzrtcEnginePlugin {
    @Override
    public IEzrtcEngineInterface getEzrtcEngineInstance() {
        return new EZRtcImpl();
    }
}
