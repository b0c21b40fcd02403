// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Statistics of the remote audio stream of client clientId. */
public class BavClientSBavRemoteAudioStats {
    public int clientId;
    public int receivedBitrate;
    public int packetLossRate;
    public int frozenRate;
    public int totalFrozenTime;
    public int packetCount;
    public int plcPacketCount;
    public int uncompensateLoss;
    public int totalTime;

    public BavClientSBavRemoteAudioStats() {
    }
}
