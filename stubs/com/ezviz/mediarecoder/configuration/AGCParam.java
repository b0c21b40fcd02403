// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.configuration;

/** Software automatic-gain-control parameters. */
public class AGCParam {
    public int agc_gain_level;
    public int agc_mode;
    public int agc_noise_level;
    public int agc_limit_flag;
    public int agc_max_gain;
    public int agc_begin_first_flag;
    public int agc_silence_level;
    public int agc_speed_level;

    public AGCParam() {
    }
}
