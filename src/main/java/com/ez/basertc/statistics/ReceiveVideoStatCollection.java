/*
 * Holds one received video stream under a single field, so Gson writes its size, rate, loss and
 * freeze figures as a nested "video" object.
 */
package com.ez.basertc.statistics;

/**
 * Received video statistics, serialised to JSON as the rtcStats of a receive detail report.
 */
public class ReceiveVideoStatCollection {
    public VideoStat video;

    /**
     * One received video stream; bitRate in kbps.
     */
    public static class VideoStat {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;
        public int streamType;
        public int packetLossRate; // 丢包率
        public int frozenRate; // 卡顿率
        public int frozenTime; // 卡顿总时长
    }
}
