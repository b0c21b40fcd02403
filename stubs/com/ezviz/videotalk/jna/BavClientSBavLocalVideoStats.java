// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Statistics of one local video stream. */
public class BavClientSBavLocalVideoStats {
    public int sentBitrate;
    public int sentFrameRate;
    public int streamType;
    public int packetLossRate;
    public int packetCount;
    public int compensateLossRate;

    public BavClientSBavLocalVideoStats() {
    }
}
