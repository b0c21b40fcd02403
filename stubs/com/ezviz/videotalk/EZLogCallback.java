// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk;

/** Receives the engine's log lines. */
public interface EZLogCallback {
    void onRcvLog(int pos, String data);
}
