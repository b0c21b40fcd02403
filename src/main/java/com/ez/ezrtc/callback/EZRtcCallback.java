/*
 * Declares the listener through which the RTC layer reports session events to the app: joining or
 * being moved out, users arriving and leaving, first frames, volume, media availability, screen
 * sharing, network quality, statistics, reconnects, subscriptions and raw PCM audio. A class
 * implementing it must supply every method.
 */
package com.ez.ezrtc.callback;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ezviz.videotalk.jna.BavClientSBavLocalAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavLocalVideoStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;

import java.util.ArrayList;
import java.util.List;

public interface EZRtcCallback {

    /**
     * 加入房间成功
     */
    void onJoinSucceed();

    /**
     * 被移出房间
     */
    void onMoveOut(ConstVideoMeeting.MoveRoomReason reason);

    /**
     * 用户加入房间
     */
    void onUserJoinRoom(String name);

    /**
     * 用户离开房间
     */
    void onUserQuitRoom(String name);

    /**
     * 第一帧画面显示/包括视频
     */
    void onFirstFrameDisplayed(int width, int height,String userId);

    /**
     * 共享第一帧画面显示
     */
    void onShareFirstFrameDisplayed(int width, int height);


    /**
     * 音量变化
     */
    void onUserVolume(String name, int volume);

    /**
     * 音量(全部人)
     */
    void onUserVolumeList(ArrayList<RTCConstant.AudioVolumeInfo> info, int totalVolume);

    /**
     * 视频可用，不可用变化通知
     *
     * @param isAvailable 1可用，0不可用
     */
    void onClientVideoAvailable(String name, int isAvailable);

    /**
     * 音频可用，不可用变化通知
     *
     * @param avType   // 0 音视频  1 视频
     */
    void onClientAudioAvailable(String name, boolean available, int avType);

    /**
     * 用户共享变化
     *
     * @param share 是否共享  true:开始共享 false: 停止共享
     */
    void onShareStateChanged(String name, boolean share);


    /**
     * 每个用户的网络状态
     */
    void onClientNetQuality(String userId,ConstVideoMeeting.NetQuality txQuality,ConstVideoMeeting.NetQuality rxQuality);


    void onError(int errCode);

    void onRecvCustomMsg(String name, byte[] payLoadData, int payLoadDataLen);

    /**
     * 统计信息
     */
    void onLocalVideoStats(BavClientSBavLocalVideoStats localVideoStats,int width,int height);

    void onLocalAudioStats(BavClientSBavLocalAudioStats localAudioStats);

    /**
     * Remote statistics arrive per userId, and the video variant carries frame width and height as
     * the local one does.
     */
    void onRemoteVideoStats(String userId, BavClientSBavRemoteVideoStats remoteVideoStats,int width,int height);

    void onRemoteAudioStats(String userId, BavClientSBavRemoteAudioStats remoteAudioStats);

    /**
     * @param noDisplayTime milliseconds since the user's last report
     */
    void onDisplayLoadingState(String userId, long noDisplayTime);


    void onForceStopShareScreen();


    /**
     * Both reconnect events pass an untyped Object, so a listener must check its runtime type
     * before using it.
     */
    void onBavClientReconnect(Object object);

    void onBavRemoteReconnect(Object object);

    /**
     * The whole permission list comes in one call rather than one user at a time.
     */
    void onUserSubscribePermission(List<EZRtcSubscribePermission> subscribedList);

    void onSubscribeResult(String userId,int streamType,int result);

    /**
     * The bytes come with a length, sample rate and channel count, which together describe the PCM
     * format.
     */
    void onPCMData(byte[] pcmData, int pcmLen, int sampleRate, int channel);
}
