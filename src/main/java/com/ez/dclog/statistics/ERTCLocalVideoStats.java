/*
 * Sent-video quality: one overall loss rate plus one entry per sent stream.
 */
package com.ez.dclog.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Local video quality of one sent stream, as the app receives it.
 */
public class ERTCLocalVideoStats {
    /**
     * One loss rate covers all sent video; each VideoStat carries its own compensateLossRate.
     */
    public int packetLossRate; // 丢包率
    /**
     * Starts as an empty list, never null, so a report with no sent stream has zero entries.
     */
    public List<VideoStat> videoList = new ArrayList<>();

    /**
     * One sent video stream; streamType is an EZRtcParam.LogStreamType value.
     */
    public static class VideoStat {
        public int sentBitrate; // 发送码率，单位：kbps
        public int sentFrameRate; // 发送帧率
        public int streamType; // 流类型
        public int width;
        public int height;
        public int packetCount; // 发送包数
        public int compensateLossRate; // 补偿后丢包率
    }
}
