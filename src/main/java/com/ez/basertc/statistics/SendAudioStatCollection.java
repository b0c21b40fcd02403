/*
 * Keeps packet loss at the top level and the bit rate in a nested audio object, matching the JSON
 * shape Gson writes.
 */
package com.ez.basertc.statistics;

/**
 * Sent audio statistics, serialised to JSON as the rtcStats of a send detail report.
 */
public class SendAudioStatCollection {
    public int packetLossRate; // 丢包率
    public SendAudioStat audio;

    /**
     * The sent audio stream; bitRate in kbps.
     */
    public static class SendAudioStat {
        public int bitRate;
    }
}
