/*
 * Received audio figures for one remote user. All figures are ints filled by field access; userId
 * is the only reference field and stays null until set.
 */
package com.ez.dclog.statistics;

/**
 * Audio quality of one remote user, as the app receives it.
 */
public class ERTCRemoteAudioStats {
    public String userId; // 远端用户id
    public int receivedBitrate; // 接收码率，单位：kbps
    public int packetLossRate; // 丢包率
    public int totalFrozenTime; // 卡顿总时长
    public int frozenRate; // 卡顿率
    public int packetCount; // 接收包数
    public int plcPacketCount; // 丢包补偿包数
    public int uncompensateLoss; // 未补偿丢包
    public int totalTime; // 总时长
}
