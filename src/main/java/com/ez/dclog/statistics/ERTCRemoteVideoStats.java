/*
 * Received video figures for one remote user, including the stream type and the frame size it
 * arrived at. All fields are public, so whoever fills the object writes them directly.
 */
package com.ez.dclog.statistics;

/**
 * Video quality of one remote user, as the app receives it.
 */
public class ERTCRemoteVideoStats {
    public String userId; // 远端用户id
    public int receivedBitrate; // 接收码率，单位：kbps
    public int receivedFrameRate; // 接收帧率
    public int packetLossRate; // 丢包率
    public int totalFrozenTime; // 卡顿总时长
    public int frozenRate; // 卡顿率
    public int streamType; // 流类型
    public int width;
    public int height;
    public int packetCount; // 接收包数
    public int uncompensateLoss; // 未补偿丢包
}
