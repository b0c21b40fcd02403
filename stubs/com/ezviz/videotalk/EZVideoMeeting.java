// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.ezviz.mediarecoder.configuration.AECParam;
import com.ezviz.mediarecoder.configuration.AGCParam;
import com.ezviz.mediarecoder.configuration.AudioConfiguration;
import com.ezviz.mediarecoder.configuration.CameraConfiguration;
import com.ezviz.mediarecoder.configuration.VideoConfiguration;
import com.ezviz.mediarecoder.video.effect.BeautyParams;
import com.ezviz.mediarecoder.video.effect.FilterType;
import com.ezviz.videotalk.jna.BavClientSpeedTestResult;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;
import com.ezviz.videotalk.videomeeting.SpeedTestParam;
import com.ezviz.videotalk.videomeeting.VideoMeetingParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One meeting of the engine. It keeps what it is given, readable through the getters, and answers
 * 0 for success. enterMeeting and startSpeedTest answer by a post to the main Looper; every other
 * engine event is raised by a test on {@link #getMsgCallBack()}.
 */
public class EZVideoMeeting {
    /** Renders one frame of a client; length is the frame size in bytes. */
    public interface OnDisplayListener {
        void onDisplay(int clientId, int length);
    }

    /** Receives the played PCM audio and its format. */
    public interface OnPCMListener {
        void onPCMCallback(byte[] pcmData, int pcmLen);

        void onAudioFormat(int sampleRate, int channel);
    }

    /** Receives each camera preview frame as an OpenGL texture id; returns the texture to encode. */
    public interface OnCameraTextureCallback {
        int onPreviewTexture(int texture);
    }

    /** Receives the result of startSpeedTest. */
    public interface OnSpeedTestCallBack {
        void onSpeedTestResult(BavClientSpeedTestResult result);
    }

    /** Receives the result of initShareScreen: 1 for success. */
    public interface OnShareScreenInitListener {
        void onResult(int ret);
    }

    private static volatile EZVideoMeeting lastInstance;
    private static volatile int qualityIntervalMs;
    private static volatile boolean hardDecodePriority;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile EZVideoMeetingCallBack msgCallBack;
    private volatile OnDisplayListener displayListener;
    private volatile OnPCMListener pcmListener;
    private volatile EZLogCallback logCallback;
    private volatile OnSpeedTestCallBack speedTestCallBack;
    private volatile OnCameraTextureCallback cameraTextureCallback;

    private volatile CameraConfiguration previewConfig;
    private volatile VideoConfiguration videoConfig;
    private volatile VideoConfiguration smallVideoConfig;
    private volatile VideoConfiguration shareScreenConfig;
    private volatile AudioConfiguration audioConfiguration;
    private volatile AECParam aecParam;
    private volatile AGCParam agcParam;
    private volatile int agcType;
    private volatile BeautyParams beautyParams;
    private volatile FilterType filterType;
    private volatile float filterIntensity;
    private volatile ConstVideoMeeting.BavLogLevel logLevel;

    private final Map<Integer, Surface> localViews = Collections.synchronizedMap(new HashMap<>());
    private volatile Activity localViewActivity;
    private final Map<String, Surface> remoteViews = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, ConstVideoMeeting.ScaleType> remoteScaleTypes = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Boolean> videoSubscriptions = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, Boolean> audioSubscriptions = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, ConstVideoMeeting.StreamState> reSubscribed = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Float> zoomScales = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, float[]> zoomMoves = Collections.synchronizedMap(new HashMap<>());
    private final List<String> customMsgs = Collections.synchronizedList(new ArrayList<>());

    private volatile int refreshWindowCount;
    private volatile int lastRefreshedClientId = -1;
    private volatile boolean videoStarted;
    private volatile boolean audioStarted;
    private volatile boolean dualStream;
    private volatile boolean roomSoundEnabled = true;
    private volatile boolean speakerPhoneOn;
    private volatile int volumeInterval;
    private volatile int sensorMode;
    private volatile int[] displayRegion;

    private volatile VideoMeetingParam meetingParam;
    private volatile boolean inMeeting;
    private volatile int meetingGeneration;
    private volatile SpeedTestParam speedTestParam;
    private volatile boolean speedTestStopped;
    private volatile int speedTestGeneration;

    private volatile String shareScreenTitle;
    private volatile int shareScreenRequestCode = -1;
    private volatile int activityResultRequestCode = -1;
    private volatile int activityResultCode;
    private volatile Intent activityResultData;
    private volatile Service activityResultService;
    private volatile boolean shareStopped;
    private volatile int forceCloseCount;
    private volatile boolean statisticsRequested;
    private volatile boolean released;

    public EZVideoMeeting(Context context) {
        this.context = context;
        lastInstance = this;
    }

    /** The instance created last, or null. */
    public static EZVideoMeeting last() {
        return lastInstance;
    }

    public static void setQualityIntervalByMs(int intervalMs) {
        qualityIntervalMs = intervalMs;
    }

    public static int getQualityIntervalMs() {
        return qualityIntervalMs;
    }

    public static void setHardDecodePriority(boolean priority) {
        hardDecodePriority = priority;
    }

    public static boolean isHardDecodePriority() {
        return hardDecodePriority;
    }

    private static String key(int clientId, Object second) {
        return clientId + ":" + second;
    }

    // ---------------------------------------------------------------- meeting

    /**
     * Keeps the param and, on the main Looper, raises onJoinSucceed on the current message
     * callback, unless the meeting was left, entered again or released meanwhile.
     */
    public void enterMeeting(VideoMeetingParam param) {
        final int generation;
        synchronized (this) {
            meetingParam = param;
            inMeeting = true;
            generation = ++meetingGeneration;
        }
        mainHandler.post(() -> {
            EZVideoMeetingCallBack callBack = msgCallBack;
            if (callBack != null && inMeeting && !released && generation == meetingGeneration) {
                callBack.onJoinSucceed();
            }
        });
    }

    public void exitMeeting() {
        inMeeting = false;
    }

    public void dissolveMeeting() {
        inMeeting = false;
    }

    public void getStatistics() {
        statisticsRequested = true;
    }

    public void release() {
        released = true;
        inMeeting = false;
    }

    /**
     * Keeps the param and, on the main Looper, answers the speed-test callback with
     * {@link #speedTestResultOf(SpeedTestParam)}, unless the test was stopped or restarted.
     */
    public void startSpeedTest(SpeedTestParam param) {
        final int generation;
        synchronized (this) {
            speedTestParam = param;
            speedTestStopped = false;
            generation = ++speedTestGeneration;
        }
        mainHandler.post(() -> {
            OnSpeedTestCallBack callBack = speedTestCallBack;
            if (callBack != null && !speedTestStopped && generation == speedTestGeneration) {
                callBack.onSpeedTestResult(speedTestResultOf(param));
            }
        });
    }

    /**
     * Success when the ticket, server and port are set: bandwidths from the param, 0 loss, rtt 20,
     * quality excellent. Otherwise quality down and no connection.
     */
    private static BavClientSpeedTestResult speedTestResultOf(SpeedTestParam param) {
        BavClientSpeedTestResult result = new BavClientSpeedTestResult();
        result.success = param != null && !TextUtils.isEmpty(param.ticket)
                && !TextUtils.isEmpty(param.stsServer) && param.stsPort > 0;
        result.stsConnect = result.success ? 1 : 0;
        if (result.success) {
            result.availableUpBandwidth = param.upBandwidth;
            result.availableDownBandwidth = param.downBandwidth;
            result.rtt = 20;
        }
        result.quality = (result.success ? ConstVideoMeeting.NetQuality.BAV_QUALITY_EXCELLENT
                : ConstVideoMeeting.NetQuality.BAV_QUALITY_DOWN).getValue();
        return result;
    }

    public void stopSpeedTest() {
        speedTestStopped = true;
    }

    public int sendCustomMsg(String msg) {
        customMsgs.add(msg);
        return 0;
    }

    // ---------------------------------------------------------------- listeners and settings

    public void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        msgCallBack = callBack;
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        displayListener = listener;
    }

    public void setOnPCMListener(OnPCMListener listener) {
        pcmListener = listener;
    }

    public void setLogCallback(EZLogCallback callback) {
        logCallback = callback;
    }

    public void setSpeedTestCallBack(OnSpeedTestCallBack callBack) {
        speedTestCallBack = callBack;
    }

    public void setCameraTextureCallback(OnCameraTextureCallback callback) {
        cameraTextureCallback = callback;
    }

    public void setPreviewConfig(CameraConfiguration config) {
        previewConfig = config;
    }

    public void setVideoConfig(VideoConfiguration config) {
        videoConfig = config;
    }

    public void setSmallVideoConfig(VideoConfiguration config) {
        smallVideoConfig = config;
    }

    public void setShareScreenConfig(VideoConfiguration config) {
        shareScreenConfig = config;
    }

    public void setAudioConfiguration(AudioConfiguration config) {
        audioConfiguration = config;
    }

    public void setAECParam(AECParam param) {
        aecParam = param;
    }

    public void setAGCParam(AGCParam param) {
        agcParam = param;
    }

    public void setAgcType(int type) {
        agcType = type;
    }

    public void setBeautyParam(BeautyParams params) {
        beautyParams = params;
    }

    public void setFilter(FilterType type, float intensity) {
        filterType = type;
        filterIntensity = intensity;
    }

    public void setBavLogLevel(ConstVideoMeeting.BavLogLevel level) {
        logLevel = level;
    }

    public void setSensorMode(int mode) {
        sensorMode = mode;
    }

    public int setDisplayRegion(int clientId, int regionId, int left, int top, int right, int bottom) {
        displayRegion = new int[]{clientId, regionId, left, top, right, bottom};
        return 0;
    }

    /** Answers 1 (soft decode) for every client. */
    public int getDecodeEngine(int clientId) {
        return 1;
    }

    // ---------------------------------------------------------------- devices

    public void startVideo() {
        videoStarted = true;
    }

    public void stopVideo() {
        videoStarted = false;
    }

    public void startAudio() {
        audioStarted = true;
    }

    public void stopAudio() {
        audioStarted = false;
    }

    public void enableDualVideoStreamMode(boolean enable) {
        dualStream = enable;
    }

    public void enableRoomSound(boolean enable) {
        roomSoundEnabled = enable;
    }

    public void setSpeakerPhoneOn(boolean on) {
        speakerPhoneOn = on;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
    }

    // ---------------------------------------------------------------- views and streams

    public void setLocalView(Surface surface, int regionId, Activity activity) {
        localViews.put(regionId, surface);
        localViewActivity = activity;
    }

    /** Sets region 0; null clears every region. */
    public void setLocalView(Surface surface) {
        if (surface == null) {
            localViews.clear();
        } else {
            localViews.put(0, surface);
        }
    }

    public void setRemoteView(Surface surface, int clientId, int regionId) {
        remoteViews.put(key(clientId, regionId), surface);
    }

    public void setRemoteScaleType(int clientId, ConstVideoMeeting.ScaleType scaleType) {
        remoteScaleTypes.put(clientId, scaleType);
    }

    public void subScribe(int clientId, ConstVideoMeeting.StreamState stream, boolean subscribe) {
        videoSubscriptions.put(key(clientId, stream), subscribe);
    }

    public void subScribeAudio(int clientId, boolean subscribe) {
        audioSubscriptions.put(clientId, subscribe);
    }

    public void reSubscribeStream(int clientId, ConstVideoMeeting.StreamState stream) {
        reSubscribed.put(clientId, stream);
    }

    public synchronized void refreshWindow(int clientId) {
        refreshWindowCount++;
        lastRefreshedClientId = clientId;
    }

    /** The scale last given to zoomScale, 1 by default. */
    public float getLastScale(int clientId, int regionId) {
        Float scale = zoomScales.get(key(clientId, regionId));
        return scale == null ? 1f : scale;
    }

    public int zoomScale(int clientId, int regionId, float scale, float deltaX, float deltaY,
                         int viewWidth, int viewHeight) {
        zoomScales.put(key(clientId, regionId), scale);
        return 0;
    }

    public int zoomMove(int clientId, int regionId, float deltaX, float deltaY, int viewWidth, int viewHeight) {
        zoomMoves.put(key(clientId, regionId), new float[]{deltaX, deltaY});
        return 0;
    }

    // ---------------------------------------------------------------- screen share

    /** Keeps the title and answers the listener with 1 (success) at once. */
    public void initShareScreen(String title, OnShareScreenInitListener listener) {
        shareScreenTitle = title;
        if (listener != null) {
            listener.onResult(1);
        }
    }

    public void requestShareScreenPermission(Activity activity, int requestCode) {
        shareScreenRequestCode = requestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        activityResultRequestCode = requestCode;
        activityResultCode = resultCode;
        activityResultData = data;
        activityResultService = service;
        shareStopped = false;
    }

    public void stopShareScreen() {
        shareStopped = true;
    }

    public synchronized void forceCloseOtherScreenShare() {
        forceCloseCount++;
    }

    // ---------------------------------------------------------------- getters for tests

    public Context getContext() {
        return context;
    }

    public EZVideoMeetingCallBack getMsgCallBack() {
        return msgCallBack;
    }

    public OnDisplayListener getOnDisplayListener() {
        return displayListener;
    }

    public OnPCMListener getOnPCMListener() {
        return pcmListener;
    }

    public EZLogCallback getLogCallback() {
        return logCallback;
    }

    public OnSpeedTestCallBack getSpeedTestCallBack() {
        return speedTestCallBack;
    }

    public OnCameraTextureCallback getCameraTextureCallback() {
        return cameraTextureCallback;
    }

    public CameraConfiguration getPreviewConfig() {
        return previewConfig;
    }

    public VideoConfiguration getVideoConfig() {
        return videoConfig;
    }

    public VideoConfiguration getSmallVideoConfig() {
        return smallVideoConfig;
    }

    public VideoConfiguration getShareScreenConfig() {
        return shareScreenConfig;
    }

    public AudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    public AECParam getAECParam() {
        return aecParam;
    }

    public AGCParam getAGCParam() {
        return agcParam;
    }

    public int getAgcType() {
        return agcType;
    }

    public BeautyParams getBeautyParam() {
        return beautyParams;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    public ConstVideoMeeting.BavLogLevel getBavLogLevel() {
        return logLevel;
    }

    public Surface getLocalView(int regionId) {
        return localViews.get(regionId);
    }

    public Activity getLocalViewActivity() {
        return localViewActivity;
    }

    public Surface getRemoteView(int clientId, int regionId) {
        return remoteViews.get(key(clientId, regionId));
    }

    public ConstVideoMeeting.ScaleType getRemoteScaleType(int clientId) {
        return remoteScaleTypes.get(clientId);
    }

    /** The last subscribe choice for this client and stream, false if none. */
    public boolean isVideoSubscribed(int clientId, ConstVideoMeeting.StreamState stream) {
        return Boolean.TRUE.equals(videoSubscriptions.get(key(clientId, stream)));
    }

    /** The last audio subscribe choice for this client, false if none. */
    public boolean isAudioSubscribed(int clientId) {
        return Boolean.TRUE.equals(audioSubscriptions.get(clientId));
    }

    public ConstVideoMeeting.StreamState getReSubscribedStream(int clientId) {
        return reSubscribed.get(clientId);
    }

    /** {deltaX, deltaY} of the last zoomMove for this view, or null. */
    public float[] getLastZoomMove(int clientId, int regionId) {
        float[] move = zoomMoves.get(key(clientId, regionId));
        return move == null ? null : move.clone();
    }

    public int getRefreshWindowCount() {
        return refreshWindowCount;
    }

    /** The client id of the last refreshWindow, -1 if none. */
    public int getLastRefreshedClientId() {
        return lastRefreshedClientId;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public boolean isDualVideoStreamMode() {
        return dualStream;
    }

    /** True until enableRoomSound(false). */
    public boolean isRoomSoundEnabled() {
        return roomSoundEnabled;
    }

    public boolean isSpeakerPhoneOn() {
        return speakerPhoneOn;
    }

    public int getVolumeEvaluationInterval() {
        return volumeInterval;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    /** {clientId, regionId, left, top, right, bottom} of the last setDisplayRegion, or null. */
    public int[] getDisplayRegion() {
        int[] region = displayRegion;
        return region == null ? null : region.clone();
    }

    /** A copy of the messages given to sendCustomMsg, oldest first. */
    public List<String> getSentCustomMsgs() {
        synchronized (customMsgs) {
            return new ArrayList<>(customMsgs);
        }
    }

    public VideoMeetingParam getMeetingParam() {
        return meetingParam;
    }

    /** True from enterMeeting until exitMeeting, dissolveMeeting or release. */
    public boolean isInMeeting() {
        return inMeeting;
    }

    public SpeedTestParam getSpeedTestParam() {
        return speedTestParam;
    }

    public boolean isSpeedTestStopped() {
        return speedTestStopped;
    }

    public String getShareScreenTitle() {
        return shareScreenTitle;
    }

    /** The request code of the last requestShareScreenPermission, -1 if none. */
    public int getShareScreenRequestCode() {
        return shareScreenRequestCode;
    }

    /** The request code of the last onActivityResult, -1 if none. */
    public int getActivityResultRequestCode() {
        return activityResultRequestCode;
    }

    public int getActivityResultCode() {
        return activityResultCode;
    }

    public Intent getActivityResultData() {
        return activityResultData;
    }

    public Service getActivityResultService() {
        return activityResultService;
    }

    /** True after stopShareScreen, until the next onActivityResult. */
    public boolean isShareStopped() {
        return shareStopped;
    }

    public int getForceCloseCount() {
        return forceCloseCount;
    }

    public boolean isStatisticsRequested() {
        return statisticsRequested;
    }

    public boolean isReleased() {
        return released;
    }
}
