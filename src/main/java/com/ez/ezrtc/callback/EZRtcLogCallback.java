package com.ez.ezrtc.callback;

/**
 * Log lines of the media engine.
 */
public interface EZRtcLogCallback {
    void onRecvLog(String log);
}
