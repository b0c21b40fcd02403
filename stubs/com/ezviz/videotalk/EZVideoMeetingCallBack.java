// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk;

import com.ezviz.videotalk.jna.BavClientAudioAvailable;
import com.ezviz.videotalk.jna.BavClientJoinInfo;
import com.ezviz.videotalk.jna.BavClientSBavLocalAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavLocalVideoStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.ezviz.videotalk.jna.BavClientShareAvailable;
import com.ezviz.videotalk.jna.BavClientStatistics;
import com.ezviz.videotalk.jna.BavClientVideoAvailable;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;

/**
 * The engine's meeting events. The stand-in raises only onJoinSucceed itself; a test raises the
 * others on the instance kept by {@link EZVideoMeeting#getMsgCallBack()}.
 */
public abstract class EZVideoMeetingCallBack {
    public abstract void onJoinSucceed();

    public abstract void onMoveOut(ConstVideoMeeting.MoveRoomReason reason);

    public abstract void onError(int error);

    public abstract void onNotify(int code);

    public abstract void onJoinRoom(BavClientJoinInfo joinInfo);

    public abstract void onQuitRoom(int roomId, int clientId);

    public abstract void onFirstFrameDisplayed(int frameWidth, int frameHeight, int clientId);

    public abstract void onBadNet(int code, int value);

    public abstract void onClientVolume(int clientId, int volume);

    public abstract void onClientVolumeList(int[] clientIds, byte[] volumeList, int userNumber, int totalVolume);

    public abstract void onClientVideoAvailable(BavClientVideoAvailable availableInfo);

    public abstract void onClientAudioAvailable(BavClientAudioAvailable availableInfo);

    public abstract void onShareStateChange(BavClientShareAvailable availableInfo);

    public abstract void onClientUpdated(BavClientJoinInfo joinInfo);

    public abstract void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality txQuality,
                                            ConstVideoMeeting.NetQuality rxQuality);

    public abstract void onNetStatistics(BavClientStatistics statistics);

    public abstract void onRecvCustomMsg(int clientId, byte[] message, int messageSize);

    public abstract void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height);

    public abstract void onLocalAudioStats(BavClientSBavLocalAudioStats stats);

    public abstract void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height);

    public abstract void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats);

    public abstract void onForceStopShareScreen();

    public abstract void onBavClientTransparent(String userMsg);

    public abstract void onBavGrayParam(String result);
}
