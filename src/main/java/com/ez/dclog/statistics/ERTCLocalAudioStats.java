/*
 * Plain public int fields for sent audio; each reads 0 until it is filled.
 */
package com.ez.dclog.statistics;

/**
 * Local audio quality, as the app receives it.
 */
public class ERTCLocalAudioStats {
    public int sentBitrate; // 发送码率，单位：kbps
    public int packetLossRate; // 丢包率
    public int packetCount; // 发送包数
}
