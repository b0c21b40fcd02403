// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Statistics of one remote video stream of client clientId. */
public class BavClientSBavRemoteVideoStats {
    public int clientId;
    public int receivedBitrate;
    public int receivedFrameRate;
    public int streamType;
    public int packetLossRate;
    public int frozenRate;
    public int totalFrozenTime;
    public int packetCount;
    public int uncompensateLoss;

    public BavClientSBavRemoteVideoStats() {
    }
}
