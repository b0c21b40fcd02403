// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.camera;

/** The camera device; only the front/back choice is kept. */
public final class CameraHolder {
    private static final CameraHolder INSTANCE = new CameraHolder();
    private volatile boolean front = true;

    private CameraHolder() {
    }

    public static CameraHolder instance() {
        return INSTANCE;
    }

    /** Toggles between the front and the back camera. */
    public synchronized void switchCamera() {
        front = !front;
    }

    /** True while the front camera is in use (the initial choice). */
    public boolean isFront() {
        return front;
    }
}
