// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.videomeeting;

/** Parameters of a network speed test. */
public class SpeedTestParam {
    public int upBandwidth;
    public int downBandwidth;
    public int stsPort;
    public int testInterval;
    public String ticket;
    public String stsServer;
    public String extensions;

    public SpeedTestParam() {
    }
}
