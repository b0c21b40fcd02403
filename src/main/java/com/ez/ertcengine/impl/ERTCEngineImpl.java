/*
 * Wraps the plug-in engine that ErtcEngineManger returns and forwards almost every call to it
 * unchanged, swapping argument order in the few places where the plug-in differs. initInner must
 * run first: it fetches the engine, prepares the network and log utilities, and creates the
 * single-thread executor that server queries run on. Before it runs, or when no plug-in exists,
 * engine is null. The listeners are kept here and reapplied by prepareRoom on each enterRoom,
 * which also starts a new log session id. Statistics travel from EZDcLogManager into
 * statisticSubmitListener and on to EZDcLogPresenter for upload.
 */
package com.ez.ertcengine.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogFileService;
import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCError;
import com.ez.basertc.RTCListener;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.api.IEzrtcEngineInterface;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.dclog.EZDcLogManager;
import com.ez.dclog.EZDcLogPresenter;
import com.ez.dclog.RTCStatsListener;
import com.ez.dclog.RtcStatisticSubmitListener;
import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;
import com.ez.ertcengine.ERTCEngine;
import com.ez.network.BaseRTC;
import com.ez.network.RestfulUtils;
import com.ez.rtcplugin.ErtcEngineManger;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine that ERTCEngine.init creates: it hands every call on to the engine plug-in that
 * ErtcEngineManger finds, and keeps the listeners that the plug-in drops when it leaves a room.
 */
public class ERTCEngineImpl extends ERTCEngine {
    private static final String TAG = "ERTCEngine";

    /**
     * Set once by initInner; every forwarding method below dereferences it without a check.
     */
    private IEzrtcEngineInterface engine;
    /**
     * A single thread, so queued room entries and info queries run one at a time in submission
     * order. The plug-in receives the same executor.
     */
    private ExecutorService executorService;
    /**
     * Holds the application context, so this long-lived object keeps no Activity alive; every
     * submit uses it.
     */
    private Context context;
    /**
     * Taken from config.appId; it goes to BaseRTC and to engine.init, and it is put in front of
     * each getERtcInfo query.
     */
    private String appId;
    /**
     * Copy kept for prepareRoom, which hands it to the plug-in again on every room entry; null
     * until setRTCListener is called.
     */
    private RTCListener rtcListener;
    /**
     * Kept for the same reason, but reapplied to EZDcLogManager rather than to the plug-in.
     */
    private RTCStatsListener rtcStatsListener;
    /**
     * The singleton shared with the plug-in through setDcLogManager, so both work on the same
     * listeners and session fields.
     */
    private final EZDcLogManager dcLogManager = EZDcLogManager.getInstance();

    /**
     * Hands the statistics of a room to the event-log upload.
     */
    private final RtcStatisticSubmitListener statisticSubmitListener = new RtcStatisticSubmitListener() {
        // Runs on whichever thread EZDcLogManager calls from, and depends on the context field
        // that initInner sets.
        @Override
        public void onMainStatistics(ERTCMainStat stat) {
            // A copy: the live stat keeps changing until the upload serialises what is cached.
            EZDcLogPresenter.getInstance().submit(context, GsonUtils.fromJson(GsonUtils.toJson(stat), ERTCMainStat.class));
        }

        // Passed through without a copy, unlike the main stat.
        @Override
        public void onDetailStatistics(ERTCDetailStatistics stat) {
            EZDcLogPresenter.getInstance().submit(context, stat);
        }
    };

    /**
     * Reports ERR_INIT_FAILED to the listener when no engine plug-in is registered.
     */
    public void initInner(RTCConstant.RTCEngineConfig config, OnInitListener listener) {
        // On null the method returns before any other field is set, so context, appId and
        // executorService also stay null.
        engine = ErtcEngineManger.getEzrtcEngineInstance();
        if (engine == null) {
            LogUtil.e(TAG, "init: no engine plug-in found");
            if (listener != null) {
                listener.onError(RTCError.ERR_INIT_FAILED);
            }
            return;
        }
        // config.context must not be null. The network and log utilities are set up before
        // engine.init, so they are ready when the plug-in starts.
        context = config.context.getApplicationContext();
        appId = config.appId;
        RestfulUtils.init(context);
        BaseRTC.getInstance().setAppId(appId);
        LogUtil.setLogLevel(config.logLevel);
        LogFileService.setLogPath(config.logPath);
        // The only place the executor is created; enterRoom and getERtcInfo need it.
        executorService = Executors.newSingleThreadExecutor();
        engine.setCupExecutorService(executorService);
        // Handed over before engine.init, so the plug-in has both the executor and the log manager
        // while it initialises.
        engine.setDcLogManager(dcLogManager);
        engine.init(config, appId);
        // Reported only after engine.init returns; the listener receives this wrapper, not the
        // plug-in.
        if (listener != null) {
            listener.onInitialization(this);
        }
    }

    /**
     * Does nothing when initInner found no plug-in. shutdown lets queued room entries and queries
     * still run but refuses new ones, so enterRoom and getERtcInfo cannot be used afterwards.
     */
    public void destroy() {
        if (engine != null) {
            engine.destroy();
            executorService.shutdown();
        }
    }

    /**
     * The plug-in clears its listeners when it leaves a room, so each entry hands the kept ones
     * on again and starts a new log session.
     */
    private void prepareRoom(String userId) {
        // A new UUID per entry makes each room visit its own log session. These static fields are
        // shared by everything that uses EZDcLogManager.
        EZDcLogManager.sessionId = UUID.randomUUID().toString();
        EZDcLogManager.userId = userId;
        // Whatever is kept is passed again, including null when the app never set a listener.
        engine.setRtcListener(rtcListener);
        dcLogManager.setRtcStatsListener(rtcStatsListener);
        dcLogManager.setStatisticListener(statisticSubmitListener);
    }

    /**
     * Changes the plug-in's log level only; LogUtil keeps the level set from config.logLevel in
     * initInner.
     */
    @Override
    public void setLogLevelDebug(RTCConstant.BavLogLevel logLevel) {
        engine.setLogLevelDebug(logLevel);
    }

    /**
     * The one setting that never touches engine, so it also works before initInner.
     */
    @Override
    public void setDocLogEnable(boolean enable) {
        LogFileService.setLogEnable(enable);
    }

    @Override
    public void setERTCDebugVideoLog(boolean enabled) {
        engine.setERTCDebugVideoLog(enabled);
    }

    @Override
    public void setERTCDebugAudioLog(boolean enabled) {
        engine.setERTCDebugAudioLog(enabled);
    }

    /**
     * Stored before forwarding, so that prepareRoom can restore it on the next entry.
     */
    @Override
    public void setRTCListener(RTCListener listener) {
        rtcListener = listener;
        engine.setRtcListener(listener);
    }

    /**
     * Goes to EZDcLogManager, not to the plug-in, and is kept for the same reason as the RTC
     * listener.
     */
    @Override
    public void setRtcStatsListener(RTCStatsListener statsListener) {
        rtcStatsListener = statsListener;
        dcLogManager.setRtcStatsListener(statsListener);
    }

    /**
     * Queries the server, so it runs on the engine's executor.
     */
    @Override
    public void enterRoom(RTCConstant.EnterParam param, RTCConstant.Scene scene) {
        // The session, user id and listeners are set on the calling thread before the entry is
        // queued, so they are in place when the plug-in's first callbacks arrive.
        prepareRoom(param.userId);
        executorService.submit(() -> engine.enterRoom(param, scene));
    }

    /**
     * Same preparation, keyed on customerId; this overload calls the plug-in on the caller's
     * thread instead of the executor.
     */
    @Override
    public void enterRoom(RTCConstant.EnterMeetingParam param) {
        prepareRoom(param.customerId);
        engine.enterRoom(param);
    }

    /**
     * The main statistics are closed first, so the plug-in's last report carries the exit.
     */
    @Override
    public void exitRoom() {
        dcLogManager.mainStatExit();
        engine.exitRoom();
    }

    /**
     * Goes straight to the plug-in; unlike exitRoom, it does not close the main statistics first.
     */
    @Override
    public void dissolveRoom() {
        engine.dissolveRoom();
    }

    @Override
    public void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam profile, boolean needRewite) {
        engine.setVideoEncoderParam(profile, needRewite);
    }

    /**
     * Same as the two-argument call with needRewite set to false.
     */
    @Override
    public void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam profile) {
        engine.setVideoEncoderParam(profile, false);
    }

    @Override
    public void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam profile, boolean needRewite) {
        engine.setSmallVideoEncodeParam(profile, needRewite);
    }

    /**
     * Same as the two-argument call with needRewite set to false.
     */
    @Override
    public void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam profile) {
        engine.setSmallVideoEncodeParam(profile, false);
    }

    @Override
    public void setScreenShareWindow(VideoCanvasView shareView) {
        engine.setScreenShareWindow(shareView);
    }

    @Override
    public void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam param) {
        engine.setScreenShareEncoderParam(param);
    }

    @Override
    public void initShareScreen(String roomid, OnApplyResultListener listener) {
        engine.initShareScreen(roomid, listener);
    }

    @Override
    public void requestShareScreenPermission(Activity activity, int REDP_REQ) {
        engine.requestShareScreenPermission(activity, REDP_REQ);
    }

    @Override
    public void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        engine.onScreenShareActivityResult(requestCode, resultCode, data, service);
    }

    @Override
    public void stopScreenShare() {
        engine.stopScreenShare();
    }

    @Override
    public void enableLocalVideo(boolean enable) {
        engine.enableLocalVideo(enable);
    }

    /**
     * The plug-in names this call setLocalPreview.
     */
    @Override
    public void setLocalView(VideoCanvasView view) {
        engine.setLocalPreview(view);
    }

    @Override
    public void setBeautyLocalView(VideoCanvasView view) {
        engine.setBeautyLocalView(view);
    }

    @Override
    public void enableDualStreamMode(boolean enable) {
        engine.enableDualStreamMode(enable);
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        engine.enableLocalAudio(enable);
    }

    @Override
    public void switchCamera() {
        engine.switchCamera();
    }

    /**
     * streamEncParam is an int passed as is; there is no range check here.
     */
    @Override
    public void setRemoteVideoStreamType(String userId, int streamEncParam) {
        engine.setRemoteVideoStreamType(userId, streamEncParam);
    }

    @Override
    public void setRemoteView(String userId, int mode, VideoCanvasView surfaceView) {
        engine.setRemoteView(userId, mode, surfaceView);
    }

    @Override
    public void setSpeakerPhoneOn(boolean set) {
        engine.setSpeakerPhoneOn(set);
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        engine.enableAudioVolumeEvaluation(interval);
    }

    /**
     * Returns the plug-in's result unchanged.
     */
    @Override
    public int sendCustomMsg(String msg) {
        return engine.sendCustomMsg(msg);
    }

    @Override
    public void startSpeedTest(int upBandwidth, int downBandwidth, int testInterval) {
        engine.startSpeedTest(upBandwidth, downBandwidth, testInterval);
    }

    @Override
    public void stopSpeedTest() {
        engine.stopSpeedTest();
    }

    @Override
    public void setSpeedTestListener(RTCSpeedTestListener listener) {
        engine.setSpeedTestListener(listener);
    }

    /**
     * There is no range check here; zero or negative values reach the plug-in as given.
     */
    @Override
    public void setQualityInterval(int qualityInterval) {
        engine.setQualityInterval(qualityInterval);
    }

    @Override
    public void setHardDecodePriority(boolean hardwareDecode) {
        engine.setHardDecodePriority(hardwareDecode);
    }

    @Override
    public void enableHardAec(boolean enable) {
        engine.enableHardAec(enable);
    }

    @Override
    public int getDecodeEngine(String userId) {
        return engine.getDecodeEngine(userId);
    }

    @Override
    public void setSensorMode(int mode) {
        engine.setSensorMode(mode);
    }

    @Override
    public void setDisplayRegion(int left, int top, int right, int bottom) {
        engine.setDisplayRegion(left, top, right, bottom);
    }

    /**
     * Subscribes video per stream type; audio goes through subScribeAudio.
     */
    @Override
    public void subScribe(String userId, int streamType, boolean subscribe) {
        engine.subScribe(userId, streamType, subscribe);
    }

    @Override
    public void subScribeAudio(String userId, boolean subscribe) {
        engine.subScribeAudio(userId, subscribe);
    }

    @Override
    public void setRemoteViewChanged(VideoCanvasView primaryView, String userOfSecondView) {
        engine.setRemoteViewChanged(primaryView, userOfSecondView);
    }

    @Override
    public void setLocalViewChanged(VideoCanvasView view) {
        engine.setLocalViewChanged(view);
    }

    @Override
    public void setShareViewScaleEnable(boolean enable) {
        engine.setShareViewScaleEnable(enable);
    }

    @Override
    public void enableRoomSound(boolean enable) {
        engine.enableRoomSound(enable);
    }

    /**
     * The plug-in takes the whitening level first and the smoothing level second.
     */
    @Override
    public void setBeautyConfig(float smoothLevel, float whiteLevel, float ruddyLevel) {
        // For example, setBeautyConfig(0.3f, 0.7f, 0.1f) reaches the plug-in as (0.7f, 0.3f,
        // 0.1f); the ruddy level stays third.
        engine.setBeautyConfig(whiteLevel, smoothLevel, ruddyLevel);
    }

    @Override
    public void setBeautyEnable(boolean enableBeauty) {
        engine.setBeautyEnable(enableBeauty);
    }

    @Override
    public void setBeautyFilter(int filter, float value) {
        engine.setBeautyFilter(filter, value);
    }

    @Override
    public void forceCloseOtherScreenShare() {
        engine.forceCloseOtherScreenShare();
    }

    @Override
    public void setCameraTextureCallback(RTCPreviewTextureCallBack cameraTextureCallback) {
        engine.setCameraTextureCallback(cameraTextureCallback);
    }

    /**
     * Returns the plug-in's own object.
     */
    @Override
    public EZRtcAdapterStrategy getAdapterStrategy() {
        return engine.getAdapterStrategy();
    }

    /**
     * The query runs on the engine's executor. The plug-in takes appId, roomId and userId in this
     * order.
     */
    @Override
    public void getERtcInfo(String roomId, String userId, RTCCallBack<EZRtcConferenceInfo> callBack) {
        // For example, getERtcInfo("r1", "u1", cb) queues engine.getERtcInfo(appId, "r1", "u1",
        // cb) and returns at once, so cb is never invoked from inside this call.
        executorService.submit(() -> engine.getERtcInfo(appId, roomId, userId, callBack));
    }

    /**
     * The token goes with the request as the access token.
     */
    @Override
    public void getERtcInfo(String roomId, String userId, String accessToken, RTCCallBack<EZRtcConferenceInfo> callBack) {
        // The token is applied on the caller's thread before the query is queued, so the query
        // runs after it.
        refreshAccessToken(accessToken);
        getERtcInfo(roomId, userId, callBack);
    }

    @Override
    public void updateRouterDevice() {
        engine.updateRouterDevice();
    }

    /**
     * The answer comes from the plug-in; nothing is cached here.
     */
    @Override
    public boolean isHeadphonesPlugged() {
        return engine.isHeadphonesPlugged();
    }

    @Override
    public boolean isBluetoothConnect() {
        return engine.isBluetoothConnect();
    }

    @Override
    public void releaseAudioRouter() {
        engine.releaseAudioRouter();
    }

    @Override
    public void registerAudioDevicesStateEvent(EZRouterEvent audioRouterListener) {
        engine.registerAudioDevicesStateEvent(audioRouterListener);
    }

    @Override
    public void unregisterAudioDevicesStateEvent(EZRouterEvent audioRouterListener) {
        engine.unregisterAudioDevicesStateEvent(audioRouterListener);
    }

    /**
     * The plug-in takes the number of checks first and the gap between them second.
     */
    @Override
    public void setAudioRouterCheckParams(int checkInterval, int checkTimes) {
        // For example, setAudioRouterCheckParams(500, 3) calls the plug-in with (3, 500).
        engine.setAudioRouterCheckParams(checkTimes, checkInterval);
    }

    /**
     * Returns the plug-in's AudioManager, not one taken from context here.
     */
    @Override
    public AudioManager getAudioManager() {
        return engine.getAudioManager();
    }

    @Override
    public void switchRouter(EZAudioRouterMenu router) {
        engine.switchRouter(router);
    }

    /**
     * The flag named black is passed through unchanged.
     */
    @Override
    public void autoSubscribeAudio(boolean black) {
        engine.autoSubscribeAudio(black);
    }

    @Override
    public void enableAudioDataCallback(boolean enable) {
        engine.enableAudioDataCallback(enable);
    }

    /**
     * Like every forward here, this needs the plug-in that initInner found.
     */
    @Override
    public void useCustomAudioRoute(boolean enable) {
        engine.useCustomAudioRoute(enable);
    }
}
