/*
 * Callback interface through which the engine reports room life-cycle, remote user, media, network
 * quality, message and error events. Every method returns void and none has a default, so an
 * implementation must supply all eighteen. CallExample builds one with a dynamic proxy for that
 * reason.
 */
package com.ez.basertc;

import com.ez.basertc.mode.EZRtcSubscribePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Room events handed to the app. Set with ERTCEngine.setRTCListener; the engine hands it to each
 * room it enters.
 */
public interface RTCListener {

    /**
     * CallExample treats this callback as the end of enterRoom and waits for it before injecting
     * remote events.
     */
    void onEnterRoomSuccess();

    /**
     * @param reason {@link RTCConstant#ERTC_EXIT_REASON_BAN} or {@link RTCConstant#ERTC_EXIT_REASON_DISSOLVE}
     */
    void onExitRoom(int reason);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);

    void onFirstRemoteVideoFrame(String userId, int width, int height);

    void onFirstLocalVideoFrame(int width, int height);

    void onVolumeEvaluation(ArrayList<RTCConstant.AudioVolumeInfo> volumeInfos, int totalVolume);

    /**
     * @param streamType -1 no video, 0 camera, 1 screen share
     */
    void onUserVideoAvailable(String userId, boolean available, int streamType);

    void onUserAudioAvailable(String userId, boolean available);

    void onShareStateChanged(String userId, boolean share);

    /**
     * Qualities are {@link RTCConstant#ERTC_QUALITY_UNKNOWN} to {@link RTCConstant#ERTC_QUALITY_DETECTING}.
     */
    void onNetworkQuality(String userId, int txQuality, int rxQuality);

    /**
     * @param errorCode a {@link RTCError} code
     */
    void onError(int errorCode);

    void onRecvCustomMsg(String userId, byte[] message, int size);

    void onDisplayLoadingState(String userId, long noDisplayTime);

    void onForceStopShareScreen();

    void onUserSubscribePermission(List<EZRtcSubscribePermission> subscribePermissions);

    void onSubscribeResult(String userId, int streamType, int reason);

    void onPCMData(byte[] data, int size, int sampleRate, int channel);
}
