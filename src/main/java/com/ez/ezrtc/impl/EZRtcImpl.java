/*
 * Implements IEzrtcEngineInterface on an EZRtc instance created by init, so calls that use it need
 * init first. The EZRtcCallback set in init forwards room, media and error events to rtcListener
 * and turns statistics reports into dcLogManager records, while a NetworkReceiver reports
 * connectivity changes to EZRtc. View methods find or create a TextureView inside a
 * VideoCanvasView, hand its Surface to EZRtc, and keep that binding current through
 * SurfaceTextureListeners, with per-user maps holding remote views, render types and stream types.
 * A switchable window shows one remote user or the local user, and an optional custom audio router
 * is configured per room.
 */
package com.ez.ezrtc.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.api.IEzrtcEngineInterface;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ez.basertc.statistics.ReceiveAudioStatCollection;
import com.ez.basertc.statistics.ReceiveVideoStatCollection;
import com.ez.basertc.statistics.SendAudioStatCollection;
import com.ez.basertc.statistics.VideoStatCollection;
import com.ez.basertc.utils.AVFilesUtils;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.dclog.EZDcLogEventPresenter;
import com.ez.dclog.params.event.ERTCEventJoinRoom;
import com.ez.dclog.params.event.ERTCEventStartQualityCheck;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;
import com.ez.dclog.statistics.RTCRecvDetailStat;
import com.ez.dclog.statistics.RTCSendDetailStat;
import com.ez.dclog.utils.SystemUtils;
import com.ez.ezrtc.callback.EZRtcCallback;
import com.ez.ezrtc.callback.EZRtcLogCallback;
import com.ez.ezrtc.model.EZRtcParam;
import com.ez.ezrtc.utils.ERTCStreamTypeUtils;
import com.ez.ezrtc.utils.EZRtcErrorUtils;
import com.ez.ezrtc.utils.EZRtcNetworkQualityUtils;
import com.ez.ezrtc.utils.NetworkReceiver;
import com.ez.ezrtc.utils.audiorouter.EZAudioRouterUtil;
import com.ez.network.BaseException;
import com.ez.network.BaseRTC;
import com.ezviz.videotalk.EZGlobalSDK;
import com.ezviz.videotalk.jna.BavClientSBavLocalAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavLocalVideoStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the engine API, implements EZRtcLogCallback so EZRtc can hand log lines to onRecvLog.
 * The fields rtcListener, dcLogManager and userId used throughout are not declared here and come
 * from IEzrtcEngineInterface; each callback below that uses rtcListener or dcLogManager checks it
 * for null first.
 */
public class EZRtcImpl extends IEzrtcEngineInterface implements EZRtcLogCallback {
    private static final String TAG = "EZRTC";
    /**
     * Used as the ifi value of every encoder parameter set built here: the main camera stream, the
     * small stream and screen share.
     */
    private final int DEFAULT_IFI = 2;
    /**
     * Created in init and used without null checks by nearly every method, so those need init to
     * have run; destroy releases it but leaves the reference in place.
     */
    private EZRtc mEZRtc;
    /**
     * Read when setScreenShareWindow runs to decide whether pinch and drag handling is installed;
     * the gesture handlers and surface callbacks read it again each time, so turning it off later
     * stops zooming without removing the touch listener.
     */
    private boolean isShareViewScaleEnable = false;
    /**
     * TextureView last attached by setScreenShareWindow; it stays referenced after the share
     * window is unbound, since the null branch of setScreenShareWindow still uses it to detach its
     * listener, and exitRoom clears it.
     */
    private TextureView shareTextureView = null;
    /**
     * Child of the canvas given to setLocalPreview or setBeautyLocalView; both share this field,
     * so the later call decides which view enableLocalVideo rebuilds and whose listener a null
     * call detaches.
     */
    private TextureView localTextureView = null;
    /**
     * Local view for the switchable window, always bound as region 1 through
     * setLocalWindowChanged.
     */
    private TextureView localTextureViewChanged = null;
    /**
     * Who holds the switchable window: a remote user id or the local user id. setRemoteViewChanged
     * and setLocalViewChanged each clear one id whenever they set the other, so after either
     * returns at most one of them is non-null.
     */
    private String currentChangedRemoteUserId;
    private String currentChangedLocalUserId;
    /**
     * Per remote user, the canvas render type and the requested stream type, filled by
     * setRemoteView and, for stream type, by setRemoteVideoStreamType. setRemoteWindow reads them
     * on each bind, falling back to render mode 0 and the SUB stream when a user has no entry.
     */
    private final HashMap<String, Integer> renderTypeMap = new HashMap<>();
    private final HashMap<String, Integer> streamTypeMap = new HashMap<>();
    private NetworkReceiver networkReceiver;
    /**
     * Last type reported by networkReceiver; -1 means none yet or no network, so the first type
     * seen after startup or after an outage counts as available rather than as a switch.
     */
    private int currentNetworkType = -1;
    /**
     * TextureView per remote user, one map for the main remote views and one for the switchable
     * window; refreshCanvasViewStatus uses them to find the canvas to mark, and the null paths use
     * them to detach listeners. exitRoom clears both.
     */
    private final HashMap<String, TextureView> textureViewMap = new HashMap<>();
    private final HashMap<String, TextureView> changedTextureViewMap = new HashMap<>();
    //为true时使用EZAudioRouterUtil自定义音频路由
    private boolean useCustomAudioRouter = false;
    /**
     * Built by initAudioRouter from init, useCustomAudioRoute or afterExitRoom; releaseAudioRouter
     * releases the util without clearing this field.
     */
    private EZAudioRouterUtil audioRouterUtil = null;
    /**
     * Created lazily by getMainHandler; volatile so the double-checked locking there hands other
     * threads a fully constructed Handler.
     */
    private volatile Handler mainHandler = null;

    @Override
    public void init(RTCConstant.RTCEngineConfig config, String appId) {
        super.init(config, appId);
        // The log callback routes EZRtc log lines to onRecvLog, and the audio codec type comes
        // straight from the engine config.
        mEZRtc = new EZRtc(config.context);
        mEZRtc.setLogCallback(this);
        mEZRtc.setAudioCodeType(config.audioCodeType);

        // Every event from EZRtc enters through this one callback object. Listener calls are
        // guarded because exitRoom detaches rtcListener before leaving, so late events are dropped
        // rather than forwarded.
        mEZRtc.setMsgCallback(new EZRtcCallback() {
            @Override
            public void onJoinSucceed() {
                LogUtil.d(TAG, "onEnterRoom result ");
                // Statistics start only once the join succeeds; onMoveOut and exitRoom stop them
                // again.
                if (dcLogManager != null) {
                    dcLogManager.startMainStat();
                    dcLogManager.startQualityStats();
                }
                if (rtcListener != null) {
                    rtcListener.onEnterRoomSuccess();
                }
                // Reports join_room with result "0" and a duration measured from
                // mEZRtc.enterRoomStartTime; the synchronous failure path in enterRoom reports the
                // same event with the mapped error code instead.
                EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(), "join_room", System.currentTimeMillis() - mEZRtc.enterRoomStartTime, "0",
                        ERTCEventJoinRoom.getInstance()
                                .setRoomName(mEZRtc.roomId)
                                .setRoomID(mEZRtc.roomId)
                                .setUserType("26")
                                .setMachineModel(SystemUtils.getDevModel())
                                .setPlatform("3")
                                .setOsName(SystemUtils.getOSName())
                                .setOsVersion(SystemUtils.getOSversion())
                                .setClientVersion(BaseRTC.getInstance().getVersion())
                                .setSerialNumbers(BaseRTC.getInstance().getHardwareCode(mEZRtc.getContext()))
                );
            }

            @Override
            public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) {
                LogUtil.i(TAG, "onExitRoom reason " + reason);
                if (dcLogManager != null) {
                    dcLogManager.stopMainStat();
                    dcLogManager.stopQualityStats();
                    dcLogManager.stopUpLoad();
                }
                if (rtcListener != null) {
                    // Only reason values 1 and 2 reach the listener, as ERTC_EXIT_REASON_BAN and
                    // ERTC_EXIT_REASON_DISSOLVE; any other value still stops statistics and
                    // uploads but tells the app nothing.
                    if (reason.getValue() == 1) {
                        rtcListener.onExitRoom(RTCConstant.ERTC_EXIT_REASON_BAN);
                    } else if (reason.getValue() == 2) {
                        rtcListener.onExitRoom(RTCConstant.ERTC_EXIT_REASON_DISSOLVE);
                    }
                }

            }

            @Override
            public void onUserJoinRoom(String userId) {
                LogUtil.i(TAG, "onUserJoinRoom " + userId);
                if (rtcListener != null) {
                    rtcListener.onRemoteUserEnterRoom(userId);
                }
            }

            @Override
            public void onUserQuitRoom(String userId) {
                LogUtil.i(TAG, "onRemoteUserLeaveRoom " + userId);
                // Forgets the switchable-window occupant when that user leaves, so a later
                // setRemoteViewChanged or setLocalViewChanged does not try to unbind a user who is
                // gone.
                if (TextUtils.equals(currentChangedRemoteUserId, userId)) {
                    currentChangedRemoteUserId = null;
                }
                if (rtcListener != null) {
                    rtcListener.onRemoteUserLeaveRoom(userId, 0);
                }

            }

            @Override
            public void onFirstFrameDisplayed(int width, int height, String userId) {
                LogUtil.i(TAG, "onFirstFrameDisplayed " + userId);
                if (rtcListener != null) {
                    // An empty or null user id marks the local camera's first frame; any other id
                    // belongs to a remote user.
                    if (!TextUtils.isEmpty(userId)) {
                        rtcListener.onFirstRemoteVideoFrame(userId, width, height);
                    } else {
                        rtcListener.onFirstLocalVideoFrame(width, height);
                    }
                }
            }

            @Override
            public void onShareFirstFrameDisplayed(int width, int height) {
                // Resets zoom with the same (0, 0) arguments that the share window's gesture and
                // surface code pass to zoomScale, zoomMove and resetZoomScale.
                mEZRtc.resetZoomScale(0, 0);
            }

            @Override
            public void onUserVolume(String userId, int volume) {

            }

            @Override
            public void onUserVolumeList(ArrayList<RTCConstant.AudioVolumeInfo> audioVolumeInfoList, int totalVolume) {
                if (rtcListener != null) {
                    rtcListener.onVolumeEvaluation(audioVolumeInfoList, totalVolume);
                }
            }

            @Override
            public void onClientVideoAvailable(String userId, int state) {
                LogUtil.i(TAG, "onUserVideoAvailable " + userId + " state " + state);
                // Maps the SDK state to a type: 0 gives type -1 with available false, 1 gives type
                // 0, 5 gives type 1. Any other state, say 3, leaves type at 0 and reports
                // available true, since only state 0 counts as unavailable.
                int type = 0;
                switch (state) {
                    case 0:
                        type = -1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 5:
                        type = 1;
                        break;
                }
                if (rtcListener != null) {
                    rtcListener.onUserVideoAvailable(userId, state != 0, type);
                }
            }

            @Override
            public void onClientAudioAvailable(String userId, boolean enable, int state) {
                LogUtil.i(TAG, "onUserAudioAvailable " + userId + " available " + enable);
                if (rtcListener != null) {
                    rtcListener.onUserAudioAvailable(userId, enable);
                }
            }

            @Override
            public void onShareStateChanged(String userId, boolean enable) {
                if (rtcListener != null) {
                    rtcListener.onShareStateChanged(userId, enable);
                }
            }

            @Override
            public void onClientNetQuality(String userId, ConstVideoMeeting.NetQuality txQuality, ConstVideoMeeting.NetQuality rxQuality) {
                // Reports with an empty user id are dropped; both directions are converted by
                // EZRtcNetworkQualityUtils before reaching the app.
                if (rtcListener != null && !userId.isEmpty()) {
                    rtcListener.onNetworkQuality(userId, EZRtcNetworkQualityUtils.getQuality(txQuality), EZRtcNetworkQualityUtils.getQuality(rxQuality));
                }
            }

            @Override
            public void onError(int errorCode) {
                LogUtil.e(TAG, "onError " + errorCode);
                // A mapped code of 0 is not forwarded, so SDK codes that EZRtcErrorUtils maps to 0
                // are only logged.
                int error = EZRtcErrorUtils.getError(errorCode);
                if (rtcListener != null && error != 0) {
                    rtcListener.onError(error);
                }
            }

            @Override
            public void onRecvCustomMsg(String userId, byte[] data, int size) {
                if (rtcListener != null) {
                    rtcListener.onRecvCustomMsg(userId, data, size);
                }
            }

            @Override
            public void onLocalVideoStats(BavClientSBavLocalVideoStats bavClientSBavLocalVideoStats, int width, int height) {
                // Builds two records from one report: a JSON detail stat for onDetailStatistics
                // plus a video byte accumulation, and an ERTCLocalVideoStats kept on dcLogManager.
                // userId here is the engine's own id field, as this callback has no user
                // parameter, and both CPU fields are always sent as 0.
                if (dcLogManager != null) {
                    RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
                    rtcSendDetailStat.mediaType = 1;
                    rtcSendDetailStat.appCpu = 0;
                    rtcSendDetailStat.systemCpu = 0;
                    VideoStatCollection videoStatCollection = new VideoStatCollection();
                    VideoStatCollection.VideoStat videoStat = new VideoStatCollection.VideoStat();
                    videoStat.width = width;
                    videoStat.height = height;
                    videoStat.bitRate = bavClientSBavLocalVideoStats.sentBitrate;
                    videoStat.frameRate = bavClientSBavLocalVideoStats.sentFrameRate;
                    videoStat.streamType = ERTCStreamTypeUtils.getStreamType(bavClientSBavLocalVideoStats.streamType);
                    videoStatCollection.videoList.add(videoStat);
                    videoStatCollection.packetLossRate = bavClientSBavLocalVideoStats.packetLossRate;
                    rtcSendDetailStat.rtcStats = GsonUtils.toJson(videoStatCollection);
                    // The two flags follow the pattern used across these four statistics handlers:
                    // the first is true for local reports, the second is true for audio reports.
                    dcLogManager.onDetailStatistics(rtcSendDetailStat, true, false, userId);
                    dcLogManager.setMainStatAccuVideoByte(videoStat.bitRate);

                    ERTCLocalVideoStats localVideoStats = new ERTCLocalVideoStats();
                    localVideoStats.packetLossRate = bavClientSBavLocalVideoStats.packetLossRate;
                    ERTCLocalVideoStats.VideoStat stat = new ERTCLocalVideoStats.VideoStat();
                    stat.sentBitrate = bavClientSBavLocalVideoStats.sentBitrate;
                    stat.sentFrameRate = bavClientSBavLocalVideoStats.sentFrameRate;
                    stat.streamType = ERTCStreamTypeUtils.getStreamType(bavClientSBavLocalVideoStats.streamType);
                    stat.width = width;
                    stat.height = height;
                    stat.packetCount = bavClientSBavLocalVideoStats.packetCount;
                    stat.compensateLossRate = bavClientSBavLocalVideoStats.compensateLossRate;
                    localVideoStats.videoList.add(stat);
                    // Stored in one of three slots by stream type, each report replacing the
                    // previous one for that slot; a stream type other than BIG, MIN or SHARE gets
                    // no slot, although its detail stat above was still sent.
                    if (stat.streamType == EZRtcParam.LogStreamType.BIG.value) {
                        dcLogManager.ertcLocalVideoStatsBig = localVideoStats;
                    } else if (stat.streamType == EZRtcParam.LogStreamType.MIN.value) {
                        dcLogManager.ertcLocalVideoStatsSmall = localVideoStats;
                    } else if (stat.streamType == EZRtcParam.LogStreamType.SHARE.value) {
                        dcLogManager.ertcLocalVideoStatsShare = localVideoStats;
                    }
                }
            }

            @Override
            public void onLocalAudioStats(BavClientSBavLocalAudioStats bavClientSBavLocalAudioStats) {
                // Reports with a sent bitrate of 0 or less are skipped entirely, so a report with
                // no sent audio adds neither a detail stat, a byte count nor an
                // ERTCLocalAudioStats.
                if (dcLogManager != null && bavClientSBavLocalAudioStats.sentBitrate > 0) {
                    RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
                    rtcSendDetailStat.mediaType = 2;
                    rtcSendDetailStat.appCpu = 0;
                    rtcSendDetailStat.systemCpu = 0;
                    SendAudioStatCollection sendAudioStatCollection = new SendAudioStatCollection();
                    sendAudioStatCollection.packetLossRate = bavClientSBavLocalAudioStats.packetLossRate;
                    sendAudioStatCollection.audio = new SendAudioStatCollection.SendAudioStat();
                    sendAudioStatCollection.audio.bitRate = bavClientSBavLocalAudioStats.sentBitrate;
                    rtcSendDetailStat.rtcStats = GsonUtils.toJson(sendAudioStatCollection);
                    dcLogManager.onDetailStatistics(rtcSendDetailStat, true, true, userId);
                    //设置音频流量统计
                    dcLogManager.setMainStatAccuAudioByte(sendAudioStatCollection.audio.bitRate);
                    ERTCLocalAudioStats localAudioStats = new ERTCLocalAudioStats();
                    localAudioStats.sentBitrate = bavClientSBavLocalAudioStats.sentBitrate;
                    localAudioStats.packetLossRate = bavClientSBavLocalAudioStats.packetLossRate;
                    localAudioStats.packetCount = bavClientSBavLocalAudioStats.packetCount;
                    dcLogManager.ertcLocalAudioStats = localAudioStats;
                }
            }

            @Override
            public void onRemoteVideoStats(String userId, BavClientSBavRemoteVideoStats bavClientSBavRemoteVideoStats, int width, int height) {
                if (dcLogManager != null) {
                    // Same two-record pattern as the local handlers, keyed by the remote user; the
                    // frame size also feeds the remote video time accumulation before
                    // accuRemoteVideoTime is called.
                    RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
                    rtcRecvDetailStat.mediaType = 1;
                    rtcRecvDetailStat.remoteUserId = userId;
                    ReceiveVideoStatCollection receiveVideoStatCollection = new ReceiveVideoStatCollection();
                    ReceiveVideoStatCollection.VideoStat videoStat = new ReceiveVideoStatCollection.VideoStat();
                    videoStat.width = width;
                    videoStat.height = height;
                    videoStat.bitRate = bavClientSBavRemoteVideoStats.receivedBitrate;
                    videoStat.frameRate = bavClientSBavRemoteVideoStats.receivedFrameRate;
                    videoStat.streamType = ERTCStreamTypeUtils.getStreamType(bavClientSBavRemoteVideoStats.streamType);
                    videoStat.packetLossRate = bavClientSBavRemoteVideoStats.packetLossRate;
                    videoStat.frozenRate = bavClientSBavRemoteVideoStats.frozenRate;
                    videoStat.frozenTime = bavClientSBavRemoteVideoStats.totalFrozenTime;
                    receiveVideoStatCollection.video = videoStat;
                    rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveVideoStatCollection);
                    dcLogManager.onDetailStatistics(rtcRecvDetailStat, false, false, userId);
                    dcLogManager.setMainStatAccuRemoteVideoTime(videoStat.width, videoStat.height, 1);
                    dcLogManager.accuRemoteVideoTime();

                    //启用ERTCRemoteStats上报
                    ERTCRemoteVideoStats remoteVideoStats = new ERTCRemoteVideoStats();
                    remoteVideoStats.userId = userId;
                    remoteVideoStats.receivedBitrate = bavClientSBavRemoteVideoStats.receivedBitrate;
                    remoteVideoStats.receivedFrameRate = bavClientSBavRemoteVideoStats.receivedFrameRate;
                    remoteVideoStats.packetLossRate = bavClientSBavRemoteVideoStats.packetLossRate;
                    remoteVideoStats.totalFrozenTime = bavClientSBavRemoteVideoStats.totalFrozenTime;
                    remoteVideoStats.frozenRate = bavClientSBavRemoteVideoStats.frozenRate;
                    remoteVideoStats.streamType = ERTCStreamTypeUtils.getStreamType(bavClientSBavRemoteVideoStats.streamType);
                    remoteVideoStats.width = width;
                    remoteVideoStats.height = height;
                    remoteVideoStats.packetCount = bavClientSBavRemoteVideoStats.packetCount;
                    remoteVideoStats.uncompensateLoss = bavClientSBavRemoteVideoStats.uncompensateLoss;
                    // Keyed by user id, so each remote user keeps only their latest video report.
                    dcLogManager.ertcRemoteVideoStats.put(userId, remoteVideoStats);
                }

            }

            @Override
            public void onRemoteAudioStats(String userId, BavClientSBavRemoteAudioStats bavClientSBavRemoteAudioStats) {
                if (dcLogManager != null) {
                    // Unlike local audio, remote audio reports are recorded even when the received
                    // bitrate is zero.
                    RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
                    rtcRecvDetailStat.mediaType = 2;
                    rtcRecvDetailStat.remoteUserId = userId;
                    ReceiveAudioStatCollection receiveAudioStatCollection = new ReceiveAudioStatCollection();
                    receiveAudioStatCollection.audio = new ReceiveAudioStatCollection.ReceiveAudioStat();
                    receiveAudioStatCollection.audio.bitRate = bavClientSBavRemoteAudioStats.receivedBitrate;
                    receiveAudioStatCollection.audio.packetLossRate = bavClientSBavRemoteAudioStats.packetLossRate;
                    receiveAudioStatCollection.audio.frozenRate = bavClientSBavRemoteAudioStats.frozenRate;
                    receiveAudioStatCollection.audio.frozenTime = bavClientSBavRemoteAudioStats.totalFrozenTime;
                    rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveAudioStatCollection);
                    dcLogManager.onDetailStatistics(rtcRecvDetailStat, false, true, userId);

                    ERTCRemoteAudioStats remoteAudioStats = new ERTCRemoteAudioStats();
                    remoteAudioStats.userId = userId;
                    remoteAudioStats.receivedBitrate = bavClientSBavRemoteAudioStats.receivedBitrate;
                    remoteAudioStats.packetLossRate = bavClientSBavRemoteAudioStats.packetLossRate;
                    remoteAudioStats.totalFrozenTime = bavClientSBavRemoteAudioStats.totalFrozenTime;
                    remoteAudioStats.frozenRate = bavClientSBavRemoteAudioStats.frozenRate;
                    remoteAudioStats.packetCount = bavClientSBavRemoteAudioStats.packetCount;
                    remoteAudioStats.plcPacketCount = bavClientSBavRemoteAudioStats.plcPacketCount;
                    remoteAudioStats.uncompensateLoss = bavClientSBavRemoteAudioStats.uncompensateLoss;
                    remoteAudioStats.totalTime = bavClientSBavRemoteAudioStats.totalTime;
                    dcLogManager.ertcRemoteAudioStats.put(userId, remoteAudioStats);
                }

            }

            @Override
            public void onDisplayLoadingState(String userId, long noDisplayTime) {
                if (rtcListener != null) {
                    rtcListener.onDisplayLoadingState(userId, noDisplayTime);
                }
            }

            @Override
            public void onForceStopShareScreen() {
                if (rtcListener != null) {
                    rtcListener.onForceStopShareScreen();
                }
            }

            @Override
            public void onBavClientReconnect(Object data) {
                // Passes the reconnect payload through unchanged as a reconnect_sts event with
                // zero duration and a null result code.
                EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(), "reconnect_sts", 0L, null, data);
            }

            @Override
            public void onBavRemoteReconnect(Object data) {

            }

            @Override
            public void onUserSubscribePermission(List<EZRtcSubscribePermission> subscribePermissions) {
                // A permission entry for the switchable-window user whose getVideoStream() returns
                // 1 clears that occupant before the list is forwarded; a null list skips the scan
                // but is still forwarded to the app.
                if (subscribePermissions != null) {
                    for (EZRtcSubscribePermission subscribePermission : subscribePermissions) {
                        if (TextUtils.equals(currentChangedRemoteUserId, subscribePermission.getUserId()) && subscribePermission.getVideoStream() == 1) {
                            currentChangedRemoteUserId = null;
                        }
                    }
                }
                if (rtcListener != null) {
                    rtcListener.onUserSubscribePermission(subscribePermissions);
                }
            }

            @Override
            public void onSubscribeResult(String userId, int streamType, int reason) {
                if (rtcListener != null) {
                    rtcListener.onSubscribeResult(userId, streamType, reason);
                }
            }

            @Override
            public void onPCMData(byte[] data, int nSize, int sampleRate, int channel) {
                if (rtcListener != null) {
                    rtcListener.onPCMData(data, nSize, sampleRate, channel);
                }
            }
        });


        networkReceiver = new NetworkReceiver(config.context);
        networkReceiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
            @Override
            public void onNetworkType(int type) {
                // Trace: at startup, type 1 with current -1 reports 2; then type 2 reports 3
                // because it differs from 1; type 2 again reports 2; type -1 reports 1 and resets
                // current to -1, so the next type reports 2, not 3.
                if (type == -1) {
                    //无网络
                    mEZRtc.setNetworkChange(1);
                } else if (currentNetworkType > -1 && currentNetworkType != type) {
                    //网络切换
                    mEZRtc.setNetworkChange(3);
                } else {
                    //网络可用
                    mEZRtc.setNetworkChange(2);
                }
                currentNetworkType = type;
            }
        });
        // Registered here and unregistered only in destroy, so network changes keep reaching EZRtc
        // across any number of room entries and exits.
        networkReceiver.registerReceiver();

        // Static switch for EZRtc's log printing, turned on at every engine init.
        EZRtc.setLogPrintEnable(true);

        // useCustomAudioRoute sets the router up when it is called after init. While it is off,
        // audioRouterUtil stays null and every router method in this class does nothing.
        if (useCustomAudioRouter) {
            //使用EZ自定义音频路由实现，需关闭SDK音频路由
            initAudioRouter(config.context);
        }
    }

    /**
     * 初始化音频路由
     */
    private void initAudioRouter(Context context) {
        EZGlobalSDK.enableAudioRoute(false);
        // The util is initialised with the context before this engine's own event handler is
        // registered on it; apps can add further handlers through registerAudioDevicesStateEvent.
        audioRouterUtil = new EZAudioRouterUtil();
        audioRouterUtil.init(context);
        // Device events pick a route after 300 ms: Bluetooth goes to BLUETOOTH, a plugged headset
        // or both devices at once go to HEADSET, so a wired headset wins over Bluetooth, and no
        // devices goes to SPEAKER; Bluetooth errors and becoming-noisy events change nothing.
        audioRouterUtil.registerRouterEvent(new EZRouterEvent() {
            @Override
            public void onBluetoothDevice() {
                switchAudioRouterDelay(EZAudioRouterMenu.BLUETOOTH, 300L);
            }

            @Override
            public void onHeadSetPlug() {
                switchAudioRouterDelay(EZAudioRouterMenu.HEADSET, 300L);
            }

            @Override
            public void onBluetoothChangeError() {

            }

            @Override
            public void onBothHeadSetAndBluetooth() {
                switchAudioRouterDelay(EZAudioRouterMenu.HEADSET, 300L);
            }

            @Override
            public void onAudioBecomingNoisy() {

            }

            @Override
            public void onDevicesNone() {
                switchAudioRouterDelay(EZAudioRouterMenu.SPEAKER, 300L);
            }
        });
    }

    private void switchAudioRouterDelay(EZAudioRouterMenu audioRouterMenu, long delay) {
        // audioRouterUtil is read when the delayed task runs, not when it is posted, so a router
        // released and rebuilt by afterExitRoom within the delay gets the switch on the new
        // instance, and a null field skips it.
        getAudioRouterHandler().postDelayed(() -> {
            if (audioRouterUtil != null) {
                switch (audioRouterMenu) {
                    case BLUETOOTH:
                        audioRouterUtil.changeToBluetooth();
                        break;
                    case HEADSET:
                        audioRouterUtil.changeToHeadset();
                        break;
                    case SPEAKER:
                        audioRouterUtil.changeToSpeaker();
                        break;
                }
            }
        }, delay);
    }

    /**
     * A new Handler on each call, on the calling thread's looper when it has one and on the main
     * looper otherwise, since a thread without a looper cannot run posted tasks.
     */
    private Handler getAudioRouterHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return new Handler(looper);
    }

    @Override
    public void setERTCDebugVideoLog(boolean enabled) {
        // A null path is passed when disabled; when enabled the path comes from AVFilesUtils for
        // this context. The audio variant below follows the same rule.
        mEZRtc.setDebugVideoFilePath(enabled ? AVFilesUtils.getAVVideoFilePath(mEZRtc.getContext()) : null);
    }

    @Override
    public void setERTCDebugAudioLog(boolean enabled) {
        mEZRtc.setDebugAudioFilePath(enabled ? AVFilesUtils.getAVAudioFilePath(mEZRtc.getContext()) : null);
    }

    @Override
    public void onRecvLog(String log) {

    }

    @Override
    public EZRtcAdapterStrategy getAdapterStrategy() {
        return mEZRtc.adapterStrategy;
    }

    @Override
    public void getERtcInfo(String appId, String roomId, String userId, RTCCallBack<EZRtcConferenceInfo> callBack) {
        // Same conference query with no bizType.
        getERtcInfo(appId, roomId, userId, null, callBack);
    }

    @Override
    public void getERtcInfo(String appId, String roomId, String userId, String bizType, RTCCallBack<EZRtcConferenceInfo> callBack) {
        try {
            // A BaseException thrown here is printed and not rethrown; the callback gets null.
            mEZRtc.queryConferenceInfo(appId, roomId, userId, bizType, callBack);
        } catch (BaseException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.invoke(null);
            }
        }
    }

    @Override
    public void destroy() {
        // The log callback is detached before release, so anything EZRtc logs while releasing no
        // longer reaches onRecvLog; the audio router and the network receiver are released
        // afterwards.
        if (mEZRtc != null) {
            mEZRtc.setLogCallback(null);
            mEZRtc.release();
        }
        releaseAudioRouter();
        if (networkReceiver != null) {
            networkReceiver.unregisterReceiver();
        }

    }

    @Override
    public void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam erts, boolean isExChangeWH) {
        // Camera fps and encoder fps both come from erts.videoFps. With isExChangeWH, a 1280x720
        // resolution is encoded as width 720 and height 1280; a videoBitrate of 0 or less falls
        // back to the resolution's recommended bitrate.
        LogUtil.i(TAG, "setVideoEncoderParam width: " + erts.videoResolution.getWidth() + " height:" + erts.videoResolution.getHeight());
        EZRtcParam.CameraParam param = EZRtcParam.CameraParam.createDefault();
        param.fps = erts.videoFps;
        mEZRtc.setCameraParameters(param);
        EZRtcParam.EncodeParam encodeParam = EZRtcParam.EncodeParam.createDefault();
        if (isExChangeWH) {
            encodeParam.width = erts.videoResolution.getHeight();
            encodeParam.height = erts.videoResolution.getWidth();
        } else {
            encodeParam.width = erts.videoResolution.getWidth();
            encodeParam.height = erts.videoResolution.getHeight();
        }
        if (erts.videoBitrate <= 0) {
            encodeParam.bitrate = erts.videoResolution.getRecommendBitrate();
        } else {
            encodeParam.bitrate = erts.videoBitrate;
        }
        encodeParam.fps = erts.videoFps;
        encodeParam.ifi = DEFAULT_IFI;
        mEZRtc.setVideoEncodeParam(encodeParam);
    }

    @Override
    public void setScreenShareWindow(VideoCanvasView shareView) {
        if (null != shareView) {
            LogUtil.i(TAG,
                    "isShareViewScaleEnable:" + isShareViewScaleEnable + " shareView width: " + shareView.getWidth() + " localView height:" + shareView.getHeight()
                            + " RenderType:" + shareView.getRenderType());
            // Reuses the canvas's first child TextureView. Otherwise a new one filling the canvas
            // replaces all children, and its surface is bound by the listener once it becomes
            // available.
            if (shareView.getChildCount() > 0 && shareView.getChildAt(0) instanceof TextureView) {
                shareTextureView = (TextureView) shareView.getChildAt(0);
            } else {
                shareTextureView = null;
            }
            if (shareTextureView == null) {
                shareTextureView = new TextureView(shareView.getContext());
                shareView.removeAllViews();
                shareView.addView(shareTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setScreenShareWindow new");
            } else {
                // A surface that already exists gets no onSurfaceTextureAvailable call from a
                // listener set afterwards, so it is bound here at once; an unavailable one is left
                // for the listener below.
                if (shareTextureView.isAvailable()) {
                    setScreenShareWindow(new Surface(shareTextureView.getSurfaceTexture()), shareView.getRenderType());
                    LogUtil.i(TAG, "setScreenShareWindow isAvailable code:" + shareTextureView.hashCode());
                    // Zoom is reset only when scaling is enabled, and the window is redrawn only
                    // if resetZoomScale returns 0.
                    if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                        mEZRtc.refreshWindow(0);
                    }
                } else {
                    LogUtil.i(TAG, "setScreenShareWindow !!! isAvailable :" + shareTextureView.hashCode());
                }
            }


            // Replaces any listener set earlier on this view, so only the latest call's canvas and
            // render type stay in effect; the render type is read from the canvas each time a
            // callback runs.
            shareTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    LogUtil.i(TAG, "sharePlayTouchScale setScreenShareWindow onSurfaceTextureAvailable width: " + width + " height:" + height);
                    if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                        mEZRtc.refreshWindow(0);
                    }
                    setScreenShareWindow(new Surface(surfaceTexture), shareView.getRenderType());
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    LogUtil.i(TAG, "setScreenShareWindow onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                    // While a share is subscribed, a size change keeps the bound surface and only
                    // switches to the FIT scale type and redraws; otherwise the surface is bound
                    // again and zoom is reset.
                    if (mEZRtc.screenShareSubscribed) {
                        mEZRtc.setShareScaleType(ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT.getValue());
                        mEZRtc.refreshWindow(0);
                        mEZRtc.refreshWindow(0);
                    } else {
                        setScreenShareWindow(new Surface(surfaceTexture), shareView.getRenderType());
                        if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                            mEZRtc.refreshWindow(0);
                        }
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                    LogUtil.i(TAG, "setScreenShareWindow onSurfaceTextureDestroyed");
                    // Unbinds the share surface in EZRtc and clears the canvas status before the
                    // texture goes away.
                    setScreenShareWindow(null, shareView.getRenderType());
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

                }
            });


            // Gestures are installed only if scaling is on at this call; the touch listener stays
            // until the canvas is given another one.
            if (isShareViewScaleEnable) {
                shareView.setClickable(true);
                shareView.setOnTouchListener(new PlayTouchListener(shareTextureView.getContext()) {
                    // Scale in effect when the current pinch began, so each onScale applies its
                    // multiple to that starting value instead of compounding on every event.
                    private float baseScale = 1.0f;

                    @Override
                    void onStartDrag(float x, float y) {
                    }

                    @Override
                    boolean onDrag(float xDistance, float yDistance, float currentX, float currentY) {
                        // Drags do nothing at scale exactly 1, so panning works only after zooming
                        // in; a non-zero result from zoomMove skips the redraw but the method
                        // still returns true.
                        if (!isShareViewScaleEnable || mEZRtc.getLastScale(0, 0) == 1f) {
                            return false;
                        }
                        if (mEZRtc.zoomMove(0, 0, xDistance, yDistance, shareTextureView.getWidth(),
                                shareTextureView.getHeight()) == 0) {
                            mEZRtc.refreshWindow(0);
                        }

                        return true;
                    }

                    @Override
                    void onDown(float x, float y) {
                    }

                    @Override
                    void onStartScale() {
                        baseScale = mEZRtc.getLastScale(0, 0);
                        LogUtil.d(TAG, "sharePlayTouchScale onStartScale baseScale" + baseScale);
                    }

                    @Override
                    boolean onScale(float scaleMultiple, float centerX, float centerY) {
                        if (!isShareViewScaleEnable) {
                            return false;
                        }
                        // Trace: with baseScale 2.0, a pinch multiple of 1.5 gives 3.0; a multiple
                        // of 0.4 gives 0.8, which is raised to 1, so zooming out stops at scale 1.
                        float scale = scaleMultiple * baseScale;
                        scale = Math.max(1f, scale);
                        if (mEZRtc.zoomScale(0, 0, scale, centerX, centerY, shareTextureView.getWidth(),
                                shareTextureView.getHeight()) == 0) {
                            mEZRtc.refreshWindow(0);
                        }

                        return true;
                    }

                    @Override
                    void onUp(float x, float y) {
                    }
                });
            }
            LogUtil.i(TAG, "setScreenShareWindow RenderType：" + shareView.getRenderType());

        } else {
            // A null canvas unbinds the share surface with render type 0 and detaches the
            // listener, but keeps shareTextureView for later calls.
            setScreenShareWindow(null, 0);
            if (shareTextureView != null) {
                shareTextureView.setSurfaceTextureListener(null);
            }
        }
    }

    /**
     * Hands the surface to EZRtc first, then marks the canvas with user id "0" or clears it; the
     * scale type is applied only when a surface is bound.
     */
    private void setScreenShareWindow(Surface surface, int renderType) {
        mEZRtc.setScreenShareWindow(surface);
        refreshCanvasViewStatus(shareTextureView, surface, "0");
        if (surface != null) {
            mEZRtc.setShareScaleType(renderType);
        }
    }


    @Override
    public void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam erts) {
        // Unlike the camera encoders, width and height are never swapped here and a bitrate of 0
        // or less is passed through without the recommended-bitrate fallback.
        EZRtcParam.ScreenEncodeParam param = new EZRtcParam.ScreenEncodeParam();
        param.bitrate = erts.videoBitrate;
        param.fps = erts.videoFps;
        param.ifi = DEFAULT_IFI;
        param.width = erts.videoResolution.getWidth();
        param.height = erts.videoResolution.getHeight();
        mEZRtc.setScreenShareEncodeParam(param);
    }

    @Override
    public void initShareScreen(String appName, OnApplyResultListener callBack) {
        // Adapts EZRtc's result callback to OnApplyResultListener, calling callBack directly with
        // the success flag when the result arrives.
        mEZRtc.initShareScreen(appName, success -> callBack.onResult(success));
    }

    @Override
    public void requestShareScreenPermission(Activity activity, int requestCode) {
        mEZRtc.requestShareScreenPermission(activity, requestCode);
    }

    @Override
    public void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        mEZRtc.onScreenShareActivityResult(requestCode, resultCode, data, service);
    }

    @Override
    public void stopScreenShare() {
        mEZRtc.stopScreenShare();
    }

    @Override
    public void enterRoom(RTCConstant.EnterParam param, RTCConstant.Scene scene) {
        super.enterRoom(param, scene);
        long currentTime = System.currentTimeMillis();
        try {
            // BaseRTC keeps its current app id unless this call brings a non-empty one.
            if (param.appId != null && !param.appId.isEmpty()) {
                BaseRTC.getInstance().setAppId(param.appId);
            }
            // May throw BaseException; on success the main statistic is created and then the audio
            // router configured, all on the calling thread.
            mEZRtc.enterRoom(param.roomId, param.token, param.userId);
            if (dcLogManager != null) {
                dcLogManager.newMainStat(3);
            }
            afterEnterRoom();
        } catch (BaseException e) {
            e.printStackTrace();
            // Logs the exception message when there is one and the error code otherwise, then
            // reports the mapped code to the app even when it maps to 0, unlike onError in the
            // callback.
            if (!TextUtils.isEmpty(e.msg)) {
                LogUtil.e(TAG, "加入房间失败" + e.msg);
            } else {
                LogUtil.e(TAG, "加入房间失败" + e.getErrorCode());
            }
            int error = EZRtcErrorUtils.getError(e.getErrorCode());
            if (rtcListener != null) {
                rtcListener.onError(error);
            }
            // The duration here is measured from this method's own start time rather than from
            // mEZRtc.enterRoomStartTime.
            EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(), "join_room", System.currentTimeMillis() - currentTime, String.valueOf(error), ERTCEventJoinRoom.getInstance()
                    .setRoomName(mEZRtc.roomId)
                    .setRoomID(mEZRtc.roomId)
                    .setUserType("26")
                    .setMachineModel(SystemUtils.getDevModel())
                    .setPlatform("3")
                    .setOsName(SystemUtils.getOSName())
                    .setOsVersion(SystemUtils.getOSversion())
                    .setClientVersion(BaseRTC.getInstance().getVersion())
                    .setSerialNumbers(BaseRTC.getInstance().getHardwareCode(mEZRtc.getContext()))
                    .setErrorCode(String.valueOf(error))
            );
        }
    }


    @Override
    public void enterRoom(RTCConstant.EnterMeetingParam enterParam) {
        super.enterRoom(enterParam);
        // The whole join runs on getCupExecutorService, so this method returns before joining, and
        // the main statistic and audio router are set up on that worker thread.
        getCupExecutorService().submit(() -> {
            mEZRtc.enterRoom(enterParam);
            if (dcLogManager != null) {
                dcLogManager.newMainStat(3);
            }
            afterEnterRoom();
        });
    }


    private void afterEnterRoom() {
        // Shared by both enterRoom forms once mEZRtc.enterRoom has returned.
        configAudioRouter();
    }

    private void configAudioRouter() {
        // The order is to take audio focus, switch to MODE_IN_COMMUNICATION, and then pick the
        // device for that mode. This does nothing unless the custom router was enabled.
        if (audioRouterUtil != null) {
            audioRouterUtil.requestAudioFocus();
            audioRouterUtil.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioRouterUtil.updateRouterDevice();
        }
    }


    @Override
    public void updateRouterDevice() {
        if (audioRouterUtil != null) {
            audioRouterUtil.updateRouterDevice();
        }
    }

    @Override
    public boolean isHeadphonesPlugged() {
        // False whenever the custom router is off, whatever is actually plugged in;
        // isBluetoothConnect below follows the same rule.
        return audioRouterUtil != null && audioRouterUtil.isHeadphonesPlugged();
    }

    @Override
    public boolean isBluetoothConnect() {
        return audioRouterUtil != null && audioRouterUtil.isBluetoothConnect();
    }

    @Override
    public void exitRoom() {
        // The view-unbinding calls touch TextureViews, so off the main thread they are posted to
        // mEZRtc.mHandler. In that case they run later than the teardown below, so the views they
        // unbind are let go only after them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setLocalPreview(null);
            setLocalViewChanged(null);
            setScreenShareWindow(null);
            localTextureView = null;
            shareTextureView = null;
        } else {
            mEZRtc.mHandler.post(() -> {
                setLocalPreview(null);
                setLocalViewChanged(null);
                setScreenShareWindow(null);
                localTextureView = null;
                shareTextureView = null;
            });
        }
        // Screen share, local audio and video, and dual-stream mode are all turned off before
        // leaving, the same steps dissolveRoom takes.
        mEZRtc.stopScreenShare();
        mEZRtc.enableLocalAudio(false);
        mEZRtc.enableLocalVideo(false);
        mEZRtc.enableDualVideoStreamMode(false);
        // Only the two view maps are cleared; renderTypeMap and streamTypeMap keep their entries,
        // so a user's last render and stream type apply again if the same id is bound later.
        textureViewMap.clear();
        changedTextureViewMap.clear();
        // Detached before mEZRtc.exitRoom, so events fired while or after leaving stop at the null
        // checks in the callback instead of reaching the app.
        setRtcListener(null);
        mEZRtc.exitRoom();
        // After the quit_room event that mEZRtc.exitRoom logs, so the last upload carries it.
        if (dcLogManager != null) {
            dcLogManager.stopMainStat();
            dcLogManager.stopQualityStats();
            dcLogManager.stopUpLoad();
            dcLogManager.setRtcStatsListener(null);
            dcLogManager.setStatisticListener(null);
        }
        // Releases the audio router and, if the custom router is enabled, builds a new one for the
        // next room.
        afterExitRoom();
    }

    @Override
    public void dissolveRoom() {
        // Shuts down media the same way as exitRoom, but leaves views, maps, rtcListener and
        // statistics untouched before dissolving.
        mEZRtc.stopScreenShare();
        mEZRtc.enableLocalAudio(false);
        mEZRtc.enableLocalVideo(false);
        mEZRtc.enableDualVideoStreamMode(false);
        mEZRtc.dissolveRoom();
        afterExitRoom();
    }

    public void afterExitRoom() {
        // Runs after both exitRoom and dissolveRoom.
        releaseAudioRouter();
        // A released router takes no more events, so the next room gets a fresh one.
        if (useCustomAudioRouter) {
            audioRouterUtil = null;
            initAudioRouter(mEZRtc.getContext());
        }
    }

    @Override
    public void releaseAudioRouter() {
        // Audio focus is given back before the util itself is released.
        if (audioRouterUtil != null) {
            audioRouterUtil.releaseAudioFocus();
            audioRouterUtil.release(true);
        }
    }

    @Override
    public void registerAudioDevicesStateEvent(@NonNull EZRouterEvent event) {
        if (audioRouterUtil != null) {
            // Handlers registered while the router is off are ignored rather than kept, and a
            // router rebuilt by afterExitRoom is a new instance that starts with only this
            // engine's own handler.
            audioRouterUtil.registerRouterEvent(event);
        }
    }

    @Override
    public void unregisterAudioDevicesStateEvent(@NonNull EZRouterEvent event) {
        if (audioRouterUtil != null) {
            audioRouterUtil.unregisterRouterEvent(event);
        }
    }

    @Override
    public void setAudioRouterCheckParams(int maxCheckTimes, int checkPerGap) {
        if (audioRouterUtil != null) {
            audioRouterUtil.setCheckTimesAndGap(maxCheckTimes, checkPerGap);
        }
    }

    @Override
    public AudioManager getAudioManager() {
        // Null whenever the custom router is off, so callers must cope with a missing
        // AudioManager.
        return audioRouterUtil != null ? audioRouterUtil.getAudioManager() : null;
    }

    @Override
    public void switchRouter(@NonNull EZAudioRouterMenu audioRouterMenu) {
        // Switches at once, unlike the device-event path, which waits 300 ms.
        if (audioRouterUtil != null) {
            switch (audioRouterMenu) {
                case BLUETOOTH:
                    audioRouterUtil.changeToBluetooth();
                    break;
                case HEADSET:
                    audioRouterUtil.changeToHeadset();
                    break;
                case SPEAKER:
                    audioRouterUtil.changeToSpeaker();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void useCustomAudioRoute(boolean enable) {
        // Turning it on after init builds the router at once if none exists; before init, init
        // builds it. Turning it off only changes the flag, so an existing router stays until
        // released, and afterExitRoom then stops rebuilding it.
        useCustomAudioRouter = enable;
        if (enable && audioRouterUtil == null && mEZRtc != null) {
            initAudioRouter(mEZRtc.getContext());
        }
    }

    @Override
    public void enableLocalVideo(boolean enabled) {
        // Always posted, even from the main thread, so the preview rebuild and the enable run
        // after current main-thread work and in that order.
        getMainHandler().post(() -> {
            if (enabled) {
                resetLocalVideoViewIfInNeed();
            }
            mEZRtc.enableLocalVideo(enabled);
        });
    }

    private void resetLocalVideoViewIfInNeed() {
        // Detaches the current local TextureView from its canvas and runs setLocalPreview on that
        // canvas, which finds no child and creates a fresh TextureView that binds once its surface
        // appears. The rebuild uses region 0 even if the view came from setBeautyLocalView.
        if (localTextureView != null) {
            ViewGroup parent = (ViewGroup) localTextureView.getParent();
            if (parent instanceof VideoCanvasView) {
                parent.removeAllViews();
                setLocalPreview((VideoCanvasView) parent);
            }
        }
    }

    @Override
    public void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam erts, boolean isExChangeWH) {
        LogUtil.i(TAG, "setSmallVideoEncodeParam width:" + erts.videoResolution.getWidth() + " height:" + erts.videoResolution.getHeight());
        // Same sizing and bitrate rules as setVideoEncoderParam, without touching camera
        // parameters.
        EZRtcParam.EncodeParam param = EZRtcParam.EncodeParam.createDefault();
        if (isExChangeWH) {
            param.width = erts.videoResolution.getHeight();
            param.height = erts.videoResolution.getWidth();
        } else {
            param.width = erts.videoResolution.getWidth();
            param.height = erts.videoResolution.getHeight();
        }
        if (erts.videoBitrate <= 0) {
            param.bitrate = erts.videoResolution.getRecommendBitrate();
        } else {
            param.bitrate = erts.videoBitrate;
        }
        param.fps = erts.videoFps;
        param.ifi = DEFAULT_IFI;
        mEZRtc.setSmallVideoEncodeParam(param);
    }

    @Override
    public void enableDualStreamMode(boolean enabled) {
        LogUtil.i(TAG, "enableDualStreamMode enable:" + enabled);
        mEZRtc.enableDualVideoStreamMode(enabled);
    }

    @Override
    public void setLocalPreview(VideoCanvasView localView) {
        // Region 0 is the ordinary local preview; setBeautyLocalView runs the same logic with
        // region 2.
        setLocalPreviewByRegion(localView, 0);
    }

    @Override
    public void setBeautyLocalView(VideoCanvasView localView) {
        setLocalPreviewByRegion(localView, 2);
    }

    private void setLocalPreviewByRegion(VideoCanvasView localView, int regionId) {
        LogUtil.i(TAG, "setLocalPreview localView: " + (null != localView));
        // TextureView work belongs on the main thread, so other threads re-post the same call
        // there and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(() -> setLocalPreviewByRegion(localView, regionId));
            return;
        }
        if (null != localView) {
            LogUtil.i(TAG, " localView width: " + localView.getWidth() + " localView height:" + localView.getHeight());
            if (localView.getChildCount() > 0 && localView.getChildAt(0) instanceof TextureView) {
                localTextureView = (TextureView) localView.getChildAt(0);
            } else {
                localTextureView = null;
            }
            // An available child is bound now if its context is an Activity; a missing or
            // unavailable child is replaced by a new TextureView bound from the listener. An
            // available child whose context is not an Activity binds nothing here, and the
            // listener skips it for the same reason.
            if (localTextureView != null && localTextureView.isAvailable()) {
                if (localTextureView.isAvailable()) {
                    if (localTextureView.getContext() instanceof Activity) {
                        setLocalWindow(new Surface(localTextureView.getSurfaceTexture()), regionId, (Activity) localTextureView.getContext());
                        LogUtil.i(TAG, "setLocalView isAvailable code:" + localTextureView.hashCode());
                    }
                } else {
                    LogUtil.i(TAG, "setLocalView  !!! isAvailable :" + localTextureView.hashCode());
                }
            } else {
                // 没有可用的TextureView时新建一个
                localTextureView = new TextureView(localView.getContext());
                localView.removeAllViews();
                localView.addView(localTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setLocalView new");
            }


            // The callbacks read the localTextureView field when they run rather than the view
            // they were set on, and bind only when its context is an Activity; an exception while
            // binding on availability is printed and swallowed.
            localTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    try {
                        Context context = localTextureView.getContext();
                        if (context instanceof Activity) {
                            LogUtil.i(TAG, "setLocalPreview onSurfaceTextureAvailable width: " + width + " height:" + height);
                            setLocalWindow(new Surface(surfaceTexture), regionId, (Activity) localTextureView.getContext());
                        } else {
                            LogUtil.i(TAG, "setLocalPreview onSurfaceTextureAvailable isNot Activity:" + context.getClass().getSimpleName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    Context context = localTextureView.getContext();
                    if (context instanceof Activity) {
                        LogUtil.i(TAG, "setLocalPreview onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                        setLocalWindow(new Surface(surfaceTexture), regionId, (Activity) localTextureView.getContext());
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                    LogUtil.i(TAG, "setLocalPreview onSurfaceTextureDestroyed");
                    // Unbinds the region in EZRtc before the texture is destroyed.
                    setLocalWindow(null, regionId, null);
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

                }
            });

        } else {
            // A null canvas unbinds the region and detaches the listener of whichever view
            // localTextureView holds at that moment.
            setLocalWindow(null, regionId, null);
            if (localTextureView != null) {
                localTextureView.setSurfaceTextureListener(null);
            }
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i(TAG, "muteLocalVideo mute:" + mute);
    }

    @Override
    public void switchCamera() {
        LogUtil.i(TAG, "switchCamera");
        mEZRtc.switchCamera();
    }

    @Override
    public void setRemoteVideoStreamType(String userId, int type) {
        LogUtil.i(TAG, "setRemoteVideoStreamType userId:" + userId + " streamType:" + type);
        // Remembered so that a later bind in setRemoteWindow requests the same stream; the
        // resubscription itself happens at once.
        streamTypeMap.put(userId, type);
        mEZRtc.reSubscribeStream(String.valueOf(userId), getStreamType(type));
    }

    @Override
    public void setRemoteRenderMode(String userId, int mode) {
        LogUtil.i(TAG, "setRemoteRenderMode userId:" + userId + " mode:" + mode);
        mEZRtc.setRemoteRenderMode(userId, mode);
    }

    @Override
    public void setRemoteView(String userId, int streamType, VideoCanvasView remoteView) {
        LogUtil.i(TAG, "setRemoteView userId:" + userId + " streamType:" + streamType + ",threadName:" + Thread.currentThread().getName());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(() -> setRemoteView(userId, streamType, remoteView));
            return;
        }

        if (null != remoteView) {
            // Stored before binding, because setRemoteWindow reads both maps to choose the stream
            // and the render mode.
            renderTypeMap.put(userId, remoteView.getRenderType());
            streamTypeMap.put(userId, streamType);
            LogUtil.i(TAG, "remoteView width: " + remoteView.getWidth() + " remoteView height:" + remoteView.getHeight() + " RenderType:" + remoteView.getRenderType());
            TextureView remoteTextureView = null;
            if (remoteView.getChildCount() > 0 && remoteView.getChildAt(0) instanceof TextureView) {
                remoteTextureView = (TextureView) remoteView.getChildAt(0);
            }
            if (remoteTextureView == null) {
                remoteTextureView = new TextureView(remoteView.getContext());
                remoteView.removeAllViews();
                remoteView.addView(remoteTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setRemoteView new");
            } else {
                // Bound now only if the surface already exists; otherwise the listener below binds
                // it when it appears. A newly created TextureView always waits for the listener.
                if (remoteTextureView.isAvailable()) {
                    textureViewMap.put(userId, remoteTextureView);
                    setRemoteWindow(new Surface(remoteTextureView.getSurfaceTexture()), userId);
                    LogUtil.i(TAG, "setRemoteView userId:" + userId + " isAvailable code:" + remoteTextureView.hashCode());
                } else {
                    LogUtil.i(TAG, "setRemoteView remoteView !!! isAvailable :" + remoteTextureView.hashCode());
                }
            }
            // Recorded in every case, including a new or unavailable view, so the null path can
            // later find it and detach its listener.
            textureViewMap.put(userId, remoteTextureView);

            remoteTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureAvailable width: " + width + " height:" + height);
                    setRemoteWindow(new Surface(surfaceTexture), userId);
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    // A size change keeps the existing binding; only the log records it.
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureSizeChanged width: " + width + " height:" + height);

                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureDestroyed");
                    setRemoteWindow(null, userId);
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

                }
            });
        } else {
            LogUtil.i(TAG, "setRemoteView remoteView = null");
            // Unbound while the maps still hold the user's stream type and view, because
            // setRemoteWindow reads them; the entries are removed only afterwards.
            setRemoteWindow(null, userId);
            renderTypeMap.remove(userId);
            streamTypeMap.remove(userId);
            TextureView textureView = textureViewMap.get(userId);
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            textureViewMap.remove(userId);
        }
    }

    private void setRemoteWindow(Surface surface, String userId) {
        // Trace: a user set with ERTC_VIDEO_STREAM_TYPE_BIG binds as MAIN; a user with no entry
        // binds as SUB; with no stored render type, render mode 0 is applied.
        EZRtcParam.StreamType streamType = streamTypeMap.containsKey(userId) ? getStreamType(streamTypeMap.get(userId)) : EZRtcParam.StreamType.SUB;
        mEZRtc.setRemoteWindow(surface, userId, streamType);
        refreshCanvasViewStatus(textureViewMap.get(userId), surface, userId);
        if (surface != null) {
            int mode = renderTypeMap.containsKey(userId) ? renderTypeMap.get(userId) : 0;
            setRemoteRenderMode(userId, mode);
        }
    }

    private EZRtcParam.StreamType getStreamType(int type) {
        // Unknown types map to NONE, the same result as ERTC_VIDEO_STREAM_TYPE_NULL.
        switch (type) {
            case RTCConstant.ERTC_VIDEO_STREAM_TYPE_NULL:
                return EZRtcParam.StreamType.NONE;
            case RTCConstant.ERTC_VIDEO_STREAM_TYPE_BIG:
                return EZRtcParam.StreamType.MAIN;
            case RTCConstant.ERTC_VIDEO_STREAM_TYPE_SMALL:
                return EZRtcParam.StreamType.SUB;
            default:
                return EZRtcParam.StreamType.NONE;
        }
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        LogUtil.i(TAG, "enableLocalAudio enable:" + enabled);
        mEZRtc.enableLocalAudio(enabled);
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio mute:" + mute);
    }

    @Override
    public void setSpeakerPhoneOn(boolean canSpeak) {
        LogUtil.i(TAG, "setSpeakerPhoneOn enable:" + canSpeak);
        mEZRtc.setSpeakerPhoneOn(canSpeak);
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        LogUtil.i(TAG, "enableAudioVolumeEvaluation interval:" + interval);
        mEZRtc.enableAudioVolumeEvaluation(interval);
    }

    @Override
    public int sendCustomMsg(String msg) {
        return mEZRtc.sendCustomMsg(msg);
    }

    @Override
    public void startSpeedTest(final int upBandwidth, final int downBandwidth, final int testInterval) {
        // The test runs on a worker thread; a BaseException is passed to mEZRtc.speedTestListener
        // when one is set and reported as a start_quality_check event timed from
        // mEZRtc.startSpeedTestStartTime.
        getCupExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mEZRtc.startSpeedTest(upBandwidth, downBandwidth, testInterval);
                } catch (BaseException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "网络检测失败" + e.getErrorCode());
                    if (mEZRtc.speedTestListener != null) {
                        mEZRtc.speedTestListener.onError(e.getErrorCode());
                    }
                    EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(), "start_quality_check", System.currentTimeMillis() - mEZRtc.startSpeedTestStartTime, e.getErrorCode() + "",
                            ERTCEventStartQualityCheck.getInstance().setCheckUpBitrate(upBandwidth)
                                    .setCheckDownBitrate(downBandwidth)
                                    .setCheckTime(testInterval)
                                    .setErrorCode(e.getErrorCode() + "")
                    );
                }
            }
        });

    }

    @Override
    public void stopSpeedTest() {
        mEZRtc.stopSpeedTest();
    }

    @Override
    public void setSpeedTestListener(RTCSpeedTestListener listener) {
        mEZRtc.setSpeedTestListener(listener);
    }

    @Override
    public void setQualityInterval(int interval) {
        // Quality statistics are stopped and started again so the new interval is used at once,
        // and the same interval is then passed to mEZRtc.
        if (dcLogManager != null) {
            dcLogManager.setQualityInterval(interval);
            dcLogManager.stopQualityStats();
            dcLogManager.startQualityStats();
        }
        mEZRtc.setQualityInterval(interval);
    }

    @Override
    public void setHardDecodePriority(boolean hardDecodePriority) {
        mEZRtc.setHardDecodePriority(hardDecodePriority);
    }

    @Override
    public void enableHardAec(boolean enableHardAec) {
        mEZRtc.enableHardAec(enableHardAec);
    }

    @Override
    public int getDecodeEngine(String userId) {
        return mEZRtc.getDecodeEngine(userId);
    }

    @Override
    public void setSensorMode(int mode) {
        mEZRtc.setSensorMode(mode);
    }

    @Override
    public void setDisplayRegion(int left, int top, int right, int bottom) {
        mEZRtc.setDisplayRegion(left, top, right, bottom);
    }

    @Override
    public void subScribe(String userId, int streamType, boolean subscribe) {
        // Uses the same type mapping as setRemoteVideoStreamType, but the type is not stored in
        // streamTypeMap.
        mEZRtc.subScribe(userId, getStreamType(streamType), subscribe);
    }

    @Override
    public void subScribeAudio(String userId, boolean subscribe) {
        mEZRtc.subScribeAudio(userId, subscribe);
    }

    @Override
    public void setRemoteViewChanged(VideoCanvasView remoteView, String userId) {
        if (null != remoteView) {
            TextureView remoteChildTexture = null;
            if (remoteView.getChildCount() > 0 && remoteView.getChildAt(0) instanceof TextureView) {
                remoteChildTexture = (TextureView) remoteView.getChildAt(0);
            }
            if (remoteChildTexture == null) {
                remoteChildTexture = new TextureView(remoteView.getContext());
                remoteView.removeAllViews();
                remoteView.addView(remoteChildTexture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setRemoteViewChanged new userId:" + userId);
            } else {
                // With a ready surface: if this user already holds the window and no local view
                // does, nothing changes and the method returns before the listener and ids below
                // are set.
                if (remoteChildTexture.isAvailable()) {
                    changedTextureViewMap.put(userId, remoteChildTexture);
                    if (currentChangedRemoteUserId != null && currentChangedRemoteUserId.equals(userId) && currentChangedLocalUserId == null) {
                        return;
                    }
                    // Otherwise the previous remote occupant, then any local occupant, is unbound
                    // before this user is bound, so each earlier binding is removed first.
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        setRemoteWindowChange(null, currentChangedRemoteUserId, remoteView.getRenderType());
                        currentChangedRemoteUserId = null;
                    }
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                    LogUtil.i(TAG, "setRemoteViewChanged currentChangedRemoteUserId:" + currentChangedRemoteUserId + " userId:" + userId);
                    setRemoteWindowChange(new Surface(remoteChildTexture.getSurfaceTexture()), userId, remoteView.getRenderType());
                } else {
                    LogUtil.i(TAG, "setRemoteViewChanged remoteView !!! isAvailable :" + remoteChildTexture.hashCode());
                }
            }
            // A new or not yet available view is bound later by initTextureChangedListener, whose
            // availability callback first unbinds any local occupant in the same way.
            changedTextureViewMap.put(userId, remoteChildTexture);
            initTextureChangedListener(remoteChildTexture, userId, remoteView.getRenderType());
            // Set even before the surface exists; the listener and the other setters use these ids
            // to know who holds the window.
            currentChangedRemoteUserId = userId;
            currentChangedLocalUserId = null;
            LogUtil.i(TAG, "setRemoteViewChanged RenderType：" + remoteView.getRenderType());
        } else {
            // Acts only if a remote user holds the window. The binding removed is the current
            // occupant's, while the listener and map entry dropped are those of the userId
            // argument.
            if (currentChangedRemoteUserId != null) {
                LogUtil.i(TAG, "setRemoteViewChanged remoteView = null currentChangedRemoteUserId:" + currentChangedRemoteUserId + " userId:" + userId);
                setRemoteWindowChange(null, currentChangedRemoteUserId, 0);
                currentChangedRemoteUserId = null;
                TextureView remoteChildTexture = changedTextureViewMap.get(userId);
                if (remoteChildTexture != null) {
                    remoteChildTexture.setSurfaceTextureListener(null);
                }
                changedTextureViewMap.remove(userId);
            }
        }
    }

    /**
     * Render mode is applied only when binding; the canvas to mark comes from
     * changedTextureViewMap.
     */
    private void setRemoteWindowChange(Surface surface, String userId, int renderType) {
        mEZRtc.setRemoteWindowChange(surface, userId);
        refreshCanvasViewStatus(changedTextureViewMap.get(userId), surface, userId);
        if (surface != null) {
            setRemoteRenderMode(userId, renderType);
        }
    }

    @Override
    public void setLocalViewChanged(VideoCanvasView localView) {
        // Does nothing until mEZRtc.localUserId is known, since that id marks the local occupant
        // here and in the listener.
        if (mEZRtc.localUserId == null) {
            return;
        }
        if (null != localView) {
            if (localView.getChildCount() > 0 && localView.getChildAt(0) instanceof TextureView) {
                localTextureViewChanged = (TextureView) localView.getChildAt(0);
            } else {
                localTextureViewChanged = null;
            }
            if (localTextureViewChanged == null) {
                localTextureViewChanged = new TextureView(localView.getContext());
                localView.removeAllViews();
                localView.addView(localTextureViewChanged, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setLocalViewChanged new");
            } else {
                if (localTextureViewChanged.isAvailable()) {
                    // Returns early if the local user already holds the window; otherwise the
                    // remote occupant is unbound and the local view bound as region 1, but only
                    // when the view's context is an Activity.
                    if (currentChangedLocalUserId != null) {
                        return;
                    }
                    if (localTextureViewChanged.getContext() instanceof Activity) {
                        setRemoteWindowChange(null, currentChangedRemoteUserId, 1);
                        LogUtil.i(TAG, "setLocalViewChanged currentChangedRemoteUserId:" + currentChangedRemoteUserId);
                        setLocalWindowChanged(new Surface(localTextureViewChanged.getSurfaceTexture()), 1,
                                (Activity) localTextureViewChanged.getContext());
                    }
                }
            }
            // The ids switch to local even if nothing was bound yet, so the listener's
            // availability callback can bind it later.
            currentChangedLocalUserId = mEZRtc.localUserId;
            currentChangedRemoteUserId = null;
            initTextureChangedListener(localTextureViewChanged, mEZRtc.localUserId, 1);
        } else {
            // A null canvas acts only if the local user holds the window.
            if (currentChangedLocalUserId != null) {
                LogUtil.i(TAG, "setLocalViewChanged null");
                setLocalWindowChanged(null, 1, null);
                currentChangedLocalUserId = null;
                if (localTextureViewChanged != null) {
                    localTextureViewChanged.setSurfaceTextureListener(null);
                }
            }
        }
    }


    /**
     * Both local helpers bind through mEZRtc.setLocalView and tag the canvas with the engine's
     * userId field; they differ only in which TextureView's canvas they mark.
     */
    private void setLocalWindow(Surface surface, int regionId, Activity windowContext) {
        mEZRtc.setLocalView(surface, regionId, windowContext);
        refreshCanvasViewStatus(localTextureView, surface, userId);
    }

    private void setLocalWindowChanged(Surface surface, int regionId, Activity windowContext) {
        mEZRtc.setLocalView(surface, regionId, windowContext);
        refreshCanvasViewStatus(localTextureViewChanged, surface, userId);
    }

    @Override
    public void setBeautyConfig(float beautyWhite, float dermabrasionLevel, float ruddyLevel) {
        mEZRtc.setBeautyParam(beautyWhite, dermabrasionLevel, ruddyLevel);
    }

    @Override
    public void setBeautyEnable(boolean enable) {
        mEZRtc.setBeautyEnable(enable);
    }

    @Override
    public void setBeautyFilter(int filterType, float lookup_intensity) {
        mEZRtc.setBeautyFilter(filterType, lookup_intensity);
    }

    /**
     * Decides local or remote on every callback by comparing userId with mEZRtc.localUserId at
     * that moment. Availability unbinds the other kind of occupant and then binds this one; a size
     * change binds the current surface again; destruction unbinds only if the id fields say that
     * kind holds the window.
     */
    private void initTextureChangedListener(@NonNull TextureView textureChanged, @NonNull String userId, int renderType) {
        textureChanged.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                LogUtil.i(TAG, "initTextureChangedListener onSurfaceTextureAvailable userId:" + userId + " localUserId:" + mEZRtc.localUserId);
                if (userId.equals(mEZRtc.localUserId)) {
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        setRemoteWindowChange(null, currentChangedRemoteUserId, renderType);
                        currentChangedRemoteUserId = null;
                    }
                    if (textureChanged.getContext() instanceof Activity) {
                        setLocalWindowChanged(new Surface(surfaceTexture), 1, (Activity) textureChanged.getContext());
                    }
                } else {
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                    LogUtil.i(TAG, "Test1234 setRemoteView  region 1 : " + textureChanged.getSurfaceTexture());
                    setRemoteWindowChange(new Surface(surfaceTexture), userId, renderType);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                LogUtil.i(TAG, "initTextureChangedListener setRemoteViewChanged onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                if (userId.equals(mEZRtc.localUserId)) {
                    if (textureChanged.getContext() instanceof Activity) {
                        setLocalWindowChanged(new Surface(textureChanged.getSurfaceTexture()), 1, (Activity) textureChanged.getContext());
                    }
                } else {
                    // For a remote view, a size change unbinds whoever holds the window and binds
                    // this user again, without changing currentChangedRemoteUserId.
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        setRemoteWindowChange(null, currentChangedRemoteUserId, renderType);
                    }
                    setRemoteWindowChange(new Surface(textureChanged.getSurfaceTexture()), userId, renderType);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                LogUtil.i(TAG, "initTextureChangedListener onSurfaceTextureDestroyed userId:" + userId + " localUserId:" + mEZRtc.localUserId + " code:" +
                        textureChanged.hashCode());
                if (userId.equals(mEZRtc.localUserId)) {
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                } else {
                    // Unbinds this listener's own user, which need not be
                    // currentChangedRemoteUserId, and then clears the occupant.
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + userId);
                        setRemoteWindowChange(null, userId, renderType);
                        currentChangedRemoteUserId = null;
                    }
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

            }
        });
    }

    /**
     * Marks the VideoCanvasView parent with the bound user id and videoOpen true, or with an empty
     * id and false on unbind; a null view or one whose parent is not a VideoCanvasView is left
     * alone. The share window passes "0" as its id.
     */
    private void refreshCanvasViewStatus(TextureView textureView, Surface surface, String userId) {
        if (textureView != null && textureView.getParent() instanceof VideoCanvasView) {
            VideoCanvasView canvasView = (VideoCanvasView) textureView.getParent();
            if (surface != null) {
                canvasView.userId = userId;
                canvasView.videoOpen = true;
            } else {
                canvasView.userId = "";
                canvasView.videoOpen = false;
            }
        }
    }

    @Override
    public void setLogLevelDebug(RTCConstant.BavLogLevel level) {
        mEZRtc.setLogLevelDebug(level);
    }

    @Override
    public void setShareViewScaleEnable(boolean isScale) {
        // Affects gesture installation at the next setScreenShareWindow call, and takes effect at
        // once inside existing gesture and surface handlers.
        isShareViewScaleEnable = isScale;
    }

    @Override
    public void enableRoomSound(boolean enable) {
        LogUtil.i(TAG, "enableRoomSound " + enable);
        mEZRtc.enableRoomSound(enable);
    }

    @Override
    public void forceCloseOtherScreenShare() {
        mEZRtc.forceCloseOtherScreenShare();
    }

    @Override
    public void setCameraTextureCallback(RTCPreviewTextureCallBack callBack) {
        mEZRtc.setCameraTextureCallback(callBack);
    }

    @Override
    public void autoSubscribeAudio(boolean autoSubscribeAudio) {
        mEZRtc.autoSubscribeAudio(autoSubscribeAudio);
    }

    @Override
    public void enableAudioDataCallback(boolean enable) {
        mEZRtc.enableAudioDataCallback(enable);
    }

    private Handler getMainHandler() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads from each creating a Handler.
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

}
