// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.video.effect;

/** Face-beauty switch and intensities, each in [0, 1]. */
public class BeautyParams {
    public boolean enable;
    public float whitenessIntensity;
    public float smoothnessIntensity;
    public float ruddyIntensity;

    public BeautyParams() {
    }
}
