/*
 * Holds one received audio stream under a single field, so Gson writes its figures as a nested
 * "audio" object.
 */
package com.ez.basertc.statistics;

/**
 * Received audio statistics, serialised to JSON as the rtcStats of a receive detail report.
 */
public class ReceiveAudioStatCollection {
    /**
     * When left null, this field is omitted from the JSON, since Gson skips null fields by
     * default.
     */
    public ReceiveAudioStat audio;

    /**
     * One received audio stream; bitRate in kbps.
     */
    public static class ReceiveAudioStat {
        public int bitRate;
        public int packetLossRate; // 丢包率
        public int frozenRate; // 卡顿率
        public int frozenTime; // 卡顿总时长
    }
}
