// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Statistics of the local audio stream. */
public class BavClientSBavLocalAudioStats {
    public int sentBitrate;
    public int packetLossRate;
    public int packetCount;

    public BavClientSBavLocalAudioStats() {
    }
}
