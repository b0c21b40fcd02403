/*
 * Reports the sent video streams as a list, so several streams can appear in one report. The list
 * starts empty rather than null, so adding needs no check.
 */
package com.ez.basertc.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Sent video statistics, serialised to JSON as the rtcStats of a send detail report.
 */
public class VideoStatCollection {
    public int packetLossRate; // 丢包率
    public List<VideoStat> videoList = new ArrayList<>();

    /**
     * One sent video stream; bitRate in kbps.
     */
    public static class VideoStat {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;
        public int streamType;
    }
}
