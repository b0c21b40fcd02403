/*
 * Wraps one EZVideoMeeting engine instance as a room client. It sets up camera, video, audio and
 * screen-share encoding, joins and leaves rooms, subscribes to remote streams, and passes the
 * engine's callbacks on to a single EZRtcCallback. Remote users are tracked by mapping each custom
 * user ID to the engine's numeric client ID in mClientMap. Entries are added on join and removed
 * on quit, and most per-user methods quietly do nothing when the user is not in that map. The
 * state field goes from INIT to JOINING in enterRoom and to SUCCEED in onJoinSucceed. Camera and
 * microphone start only in SUCCEED, and requests made earlier are replayed on join. Many engine
 * calls are timed and reported as named events through EZDcLogEventPresenter.
 */
package com.ez.ezrtc.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ez.basertc.mode.UploadParam;
import com.ez.dclog.EZDcLogEventPresenter;
import com.ez.dclog.EZDcLogManager;
import com.ez.dclog.EZDcLogPresenter;
import com.ez.dclog.params.event.ERTCEventBeauty;
import com.ez.dclog.params.event.ERTCEventCloseDevice;
import com.ez.dclog.params.event.ERTCEventOpenDevice;
import com.ez.dclog.params.event.ERTCEventQuitRoom;
import com.ez.dclog.params.event.ERTCEventStartQualityCheck;
import com.ez.dclog.params.event.ERTCEventStartScreenshot;
import com.ez.dclog.params.event.ERTCEventStopScreenshot;
import com.ez.dclog.params.event.ERTCEventSubscribe;
import com.ez.dclog.params.event.ERTCEventSwitchStream;
import com.ez.dclog.params.event.ERTCEventVideoProfile;
import com.ez.ezrtc.api.EzRtcAPI;
import com.ez.ezrtc.callback.EZRtcCallback;
import com.ez.ezrtc.callback.EZRtcLogCallback;
import com.ez.ezrtc.model.EZRtcBavClientTransparent;
import com.ez.ezrtc.model.EZRtcClientInfo;
import com.ez.ezrtc.model.EZRtcParam;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.ezrtc.model.EZRtcSubscribePermissionInfo;
import com.ez.ezrtc.model.EZRtcSubscribeResultInfo;
import com.ez.ezrtc.model.EZRtcSystemInfo;
import com.ez.ezrtc.model.NetLine;
import com.ez.network.BaseException;
import com.ez.network.BaseRTC;
import com.ezviz.mediarecoder.camera.CameraHolder;
import com.ezviz.mediarecoder.configuration.AECParam;
import com.ezviz.mediarecoder.configuration.AGCParam;
import com.ezviz.mediarecoder.configuration.AudioConfiguration;
import com.ezviz.mediarecoder.configuration.CameraConfiguration;
import com.ezviz.mediarecoder.configuration.VideoConfiguration;
import com.ezviz.mediarecoder.video.effect.BeautyParams;
import com.ezviz.mediarecoder.video.effect.FilterType;
import com.ezviz.videotalk.EZGlobalSDK;
import com.ezviz.videotalk.EZLogCallback;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.EZVideoMeetingCallBack;
import com.ezviz.videotalk.jna.BavClientAudioAvailable;
import com.ezviz.videotalk.jna.BavClientJoinInfo;
import com.ezviz.videotalk.jna.BavClientSBavLocalAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavLocalVideoStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.ezviz.videotalk.jna.BavClientShareAvailable;
import com.ezviz.videotalk.jna.BavClientSpeedTestResult;
import com.ezviz.videotalk.jna.BavClientStatistics;
import com.ezviz.videotalk.jna.BavClientVideoAvailable;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;
import com.ezviz.videotalk.videomeeting.SpeedTestParam;
import com.ezviz.videotalk.videomeeting.VideoMeetingParam;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the engine's message callback, display listener and, when enabled, log and
 * PCM listener. Every engine event therefore arrives here first and has its client ID turned into
 * a user ID before reaching the app callback.
 */
public class EZRtc extends EZVideoMeetingCallBack implements EZLogCallback, EZVideoMeeting.OnDisplayListener, EZVideoMeeting.OnPCMListener {
    private static final String TAG = "EZRtc";
    /**
     * Bound to the main looper, so any work posted through it runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    /**
     * Holds one entry per remote user, created in onJoinRoom and removed in onQuitRoom.
     * onFirstFrameDisplayed fills in the video width and height.
     */
    public Map<String, EZRtcClientInfo> clientInfoMap = new HashMap<>();
    /**
     * Holds, per user, the time in ms last used as the reference in onDisplay. It is removed when
     * the user quits.
     */
    public Map<String, Long> clientDisplayTimeMap = new HashMap<>();
    /**
     * Replaced with a fresh object each time the screen-share stream (client ID 0) shows its first
     * frame, and only while a callback is set.
     */
    public EZRtcClientInfo shareEZRtcClientInfo;
    /**
     * Gates device start. enableLocalVideo and enableLocalAudio refuse to start while this is not
     * SUCCEED, and enterRoom returns at once when it is SUCCEED.
     */
    private EZRtcParam.State state = EZRtcParam.State.INIT;
    /**
     * Maps user ID to engine client ID. Collections.synchronizedMap serializes each single get,
     * put and remove call.
     */
    private final Map<String, Integer> mClientMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Created lazily by setBeautyParam or setBeautyEnable and then reused, so each call keeps the
     * fields the other one set. release sets it back to null.
     */
    private BeautyParams beautyParam;
    /**
     * Holds the parameters of the last started speed test. The result lambda in
     * setSpeedTestListener reads them to fill the quality-check event.
     */
    private SpeedTestParam speedTestParam;
    /**
     * Kept so onScreenShareActivityResult can report resolution, bitrate and frame rate in its
     * start_screenshot event.
     */
    private EZRtcParam.ScreenEncodeParam screenEncodeParam;
    /**
     * Holds the requested microphone state, recorded even when the request is refused for being
     * too early. onJoinSucceed reads it to start audio after joining.
     */
    private boolean enableLocalAudio;
    /**
     * Holds the requested camera state, recorded before the state check. onJoinSucceed reads it to
     * start video once the room is joined.
     */
    private boolean enableLocalVideo;

    /**
     * Set by either enterRoom. getUserId returns this name for the local client ID, so local
     * events carry the local user ID.
     */
    protected String localUserId;
    /**
     * Compared with incoming client IDs in getUserId and onClientVolumeList to recognise the local
     * participant.
     */
    protected int localClientId;
    protected String roomId;
    private final EZVideoMeeting mMeeting;
    /**
     * Every forwarding method checks this for null, so engine events arriving before
     * setMsgCallback are dropped.
     */
    private EZRtcCallback callback;
    private EZRtcLogCallback logCallback;
    /**
     * Tracks call status. While isOnCalling is true, enableLocalAudio and enableRoomSound report
     * the change here and return without touching the engine.
     */
    private final EZRtcCallStatusImpl mCallState;
    private String debugAudioFilePath;
    private String debugVideoFilePath;
    /**
     * A null value means setAudioEncodeType falls back to OPUS.
     */
    private RTCConstant.ErtcAudioCodeType audioCodeType;
    /**
     * Wall-clock ms taken at the start of either enterRoom overload.
     */
    protected long enterRoomStartTime = 0;
    /**
     * Taken in startSpeedTest. The start_quality_check event reports the time from this point
     * until the result callback fires.
     */
    protected long startSpeedTestStartTime = 0;
    /**
     * setVideoEncodeParam reads this to rebuild the preview config, so the camera settings survive
     * a later change of encode size.
     */
    private EZRtcParam.CameraParam cameraParam;
    /**
     * setCameraParameters reads this to size the preview, whichever of the two setters runs last.
     */
    private EZRtcParam.EncodeParam encodeParam;
    public RTCSpeedTestListener speedTestListener;
    private boolean recordAudio;
    /**
     * Parsed from the JSON handed to onBavGrayParam, and kept even when applying it fails partway.
     */
    public EZRtcAdapterStrategy adapterStrategy;
    /**
     * Filled by the room-and-password enterRoom. analysisDcLogConfig reads its dclogConfig
     * section.
     */
    public EZRtcInfo.EZRtcInfoData rtcInfo;

    /**
     * Lists users whose window was set through setRemoteWindow (region 0). A user is unsubscribed
     * only when neither this list nor the region-1 list still holds them.
     */
    private final List<String> remoteSubScribeList = new ArrayList<>();
    /**
     * Lists users whose window was set through setRemoteWindowChange (region 1). It is the
     * counterpart of remoteSubScribeList.
     */
    private final List<String> remoteChangeSubScribeList = new ArrayList<>();
    /**
     * Becomes true on the first enableHardAec call and never goes back. After that, customAecSet
     * overrides the AEC flag in every setAudioEncodeType call.
     */
    private boolean isCustomAecSet = false;
    private boolean customAecSet = true;

    /**
     * Keeps the application context for events and lookups, while the engine and the call-status
     * helper receive the context passed in. Registering as message callback and display listener
     * at once means engine events reach this object even before setMsgCallback.
     */
    public EZRtc(Context context) {
        mContext = context.getApplicationContext();
        mMeeting = new EZVideoMeeting(context);
        mMeeting.setMsgCallBack(this);
        mMeeting.setOnDisplayListener(this);
        mMeeting.setAgcType(1);
        mCallState = new EZRtcCallStatusImpl(context);
        // The call-status helper drives room sound and microphone through the public methods.
        // Those methods check isOnCalling again before touching the engine.
        mCallState.setCallSound(new EZRtcCallStatusImpl.RtcCallSoundListener() {
            @Override
            public void onCallSoundEnable(boolean isEnable) {
                LogUtil.i("EZRtcCallStatusImpl", "onCallSoundEnable 通话管理器调用: " + isEnable);
                enableRoomSound(isEnable);
            }

            @Override
            public void onCallSoundMicroState(boolean isEnable) {
                LogUtil.i("EZRtcCallStatusImpl", "onCallSoundMicroState 通话管理器调用: " + isEnable);
                enableLocalAudio(isEnable);
            }
        });
    }

    /**
     * A static switch, so it affects engine logging for every instance.
     */
    public static void setLogPrintEnable(boolean isPrint) {
        EZGlobalSDK.setLogPrintEnable(isPrint);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Stores the app callback and registers this object with the engine again. Passing null stops
     * forwarding, because every handler checks for null.
     */
    public void setMsgCallback(EZRtcCallback callBack) {
        callback = callBack;
        mMeeting.setMsgCallBack(this);
    }

    /**
     * Registers this object as the engine log sink. onRcvLog passes only the text on and drops the
     * position argument.
     */
    public void setLogCallback(EZRtcLogCallback logCallback) {
        this.logCallback = logCallback;
        mMeeting.setLogCallback(this);
    }

    /**
     * Copied into VideoMeetingParam only when non-null at enterRoom time, so it has to be set
     * before entering the room.
     */
    public void setDebugAudioFilePath(String filePath) {
        debugAudioFilePath = filePath;
    }

    /**
     * Same rule as the audio path: it is read only inside enterRoom.
     */
    public void setDebugVideoFilePath(String filePath) {
        debugVideoFilePath = filePath;
    }

    /**
     * 方法使用注意：setAudioCodeType需要在 setAudioEncodeType的方法之前调用才会生效
     */
    public void setAudioCodeType(RTCConstant.ErtcAudioCodeType audioCodeType) {
        // Only stored here. It takes effect the next time setAudioEncodeType builds an
        // AudioConfiguration.
        this.audioCodeType = audioCodeType;
    }

    public void setCameraParameters(EZRtcParam.CameraParam param) {
        // The builder maps front to the FRONT facing and portrait to the PORTRAIT orientation,
        // with the frame rate taken from this param.
        this.cameraParam = param;
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder()
                .setFacing(param.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                .setOrientation(param.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE)
                .setFps(param.fps);
        // The preview size comes from the encode parameters, with height passed first. For
        // example, an encode size of width 1280 and height 720 gives setPreview(720, 1280).
        // Without encode parameters the builder's default preview size stays in place.
        if (encodeParam != null) {
            builder.setPreview(encodeParam.height, encodeParam.width);
        }
        mMeeting.setPreviewConfig(builder.build());
    }

    public EZRtcParam.CameraParam getCameraParam() {
        return this.cameraParam;
    }

    /**
     * Rebuilds the preview config when camera parameters exist and then applies the main video
     * configuration. The rebuilt preview takes its frame rate from the encode param, not from
     * cameraParam.fps.
     */
    public void setVideoEncodeParam(EZRtcParam.EncodeParam param) {
        encodeParam = param;
        if (cameraParam != null) {
            final CameraConfiguration cameraConfiguration = new CameraConfiguration.Builder()
                    .setFacing(cameraParam.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                    .setOrientation(cameraParam.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE)
                    .setPreview(encodeParam.height, encodeParam.width)
                    .setFps(param.fps).build();
            mMeeting.setPreviewConfig(cameraConfiguration);
        }
        // The second bitrate argument is twice the first. For example, a bitrate of 1000 gives
        // setBps(1000, 2000). No size check is made here.
        final VideoConfiguration videoConfiguration = new VideoConfiguration.Builder()
                .setFps(param.fps)
                .setSize(param.width, param.height)
                .setIfi(param.ifi)
                .setBps(param.bitrate, param.bitrate * 2)
                .build();
        setVideoConfig(videoConfiguration);
    }

    /**
     * Times only the engine call and reports it as a video_profile event with codec video/avc. The
     * bitrate is the bps field divided by 1024 with integer division, so 2048000 is reported as
     * 2000.
     */
    private void setVideoConfig(final VideoConfiguration videoConfiguration) {
        long submitEventStartTime = System.currentTimeMillis();
        mMeeting.setVideoConfig(videoConfiguration);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "video_profile"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventVideoProfile.getInstance()
                        .setCodec("video/avc")
                        .setResolution(videoConfiguration.width + "x" + videoConfiguration.height)
                        .setBitrate(videoConfiguration.bps / 1024)
                        .setFramerate(videoConfiguration.fps)
        );
    }

    /**
     * Builds the configuration the same way as the main stream but sends it through
     * setSmallVideoConfig. It does not store the param or change the preview.
     */
    public void setSmallVideoEncodeParam(EZRtcParam.EncodeParam param) {
        final VideoConfiguration videoConfiguration = new VideoConfiguration.Builder()
                .setFps(param.fps)
                .setSize(param.width, param.height)
                .setIfi(param.ifi)
                .setBps(param.bitrate, param.bitrate * 2)
                .build();
        long submitEventStartTime = System.currentTimeMillis();
        mMeeting.setSmallVideoConfig(videoConfiguration);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "video_profile"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventVideoProfile.getInstance()
                        .setCodec("video/avc")
                        .setResolution(videoConfiguration.width + "x" + videoConfiguration.height)
                        .setBitrate(videoConfiguration.bps / 1024)
                        .setFramerate(videoConfiguration.fps)
        );
    }

    /**
     * Stores the param for the later start_screenshot event and sets the share stream to
     * video/avc. The same bitrate is passed for both bps arguments, and width and height are not
     * given to the engine here.
     */
    public void setScreenShareEncodeParam(EZRtcParam.ScreenEncodeParam param) {
        screenEncodeParam = param;
        final VideoConfiguration videoConfiguration = new VideoConfiguration.Builder()
                .setMime("video/avc")
                .setBps(param.bitrate, param.bitrate)
                .setFps(param.fps)
                .setIfi(param.ifi)
                .build();
        mMeeting.setShareScreenConfig(videoConfiguration);
    }

    /**
     * AEC  ANR
     *
     * @param anrInput ANR输入参数，-1 表示不设置ANR
     * @param selectAnr ANR强度，-1 表示不设置ANR
     * @param isAec 是否开启AEC
     */
    public void setAudioEncodeType(int anrInput, int selectAnr, boolean isAec) {
        final AudioConfiguration.Builder builder = new AudioConfiguration.Builder();
        // Once enableHardAec has been called, the user's choice replaces whatever AEC flag the
        // caller or the server strategy passed.
        if (isCustomAecSet) {
            LogUtil.i("EZRTC", "setAudioEncodeType 获取用户AEC配置 customAecSet:" + customAecSet + " isAec:" + isAec);
            isAec = customAecSet;
        }
        builder.setAec(isAec);
        // Noise reduction is configured only when both values are set. A -1 in either one leaves
        // the builder without an ANR parameter.
        if (anrInput != -1 && selectAnr != -1) {
            AudioConfiguration.ANRParam anrParam = new AudioConfiguration.ANRParam();
            anrParam.inout = anrInput;
            anrParam.level = selectAnr;
            builder.setAnrParam(anrParam);
        }
        // Uses the type from setAudioCodeType when one was given, otherwise OPUS.
        if (audioCodeType != null) {
            builder.setAudioType(audioCodeType.getValue());
            LogUtil.i("EZRTCImpl", "setAudioEncodeType AECParam type:" + audioCodeType.getValue() + " isAec:" + isAec);
        } else {
            builder.setAudioType(RTCConstant.ErtcAudioCodeType.OPUS.getValue());
            LogUtil.i("EZRTCImpl", "setAudioEncodeType AECParam type:1 isAec:" + isAec);
        }
        // Applies the audio configuration to the engine.
        mMeeting.setAudioConfiguration(builder.build());
    }

    /**
     * 进入房间
     *
     * @param enterMeetingParam 入会参数
     * @see com.ez.basertc.RTCConstant.EnterMeetingParam
     */
    public synchronized void enterRoom(RTCConstant.EnterMeetingParam enterMeetingParam) {
        if (state == EZRtcParam.State.SUCCEED) {
            return;
        }
        enterRoomStartTime = System.currentTimeMillis();
        roomId = String.valueOf(enterMeetingParam.roomId);
        if (enterMeetingParam != null) {
            VideoMeetingParam param = new VideoMeetingParam();
            param.appId = enterMeetingParam.appId;
            param.userRoomId = enterMeetingParam.userRoomId;
            param.authType = enterMeetingParam.authType;
            param.roomId = enterMeetingParam.roomId;
            param.password = enterMeetingParam.password;
            param.customerId = enterMeetingParam.customerId;
            param.stsServer = enterMeetingParam.stsServer;
            param.stsPort = enterMeetingParam.stsPort;
            param.vcServer = enterMeetingParam.vcServer;
            param.vcPort = enterMeetingParam.vcPort;
            param.clientId = enterMeetingParam.clientId;
            // The client type is always the app-wide constant, not a value from the caller.
            param.iCltType = AppSpUtils.CLN_TYPE;
            // Device and system information is sent as adaptation parameters.
            final String adaptParas = EZRtcSystemInfo.getInfo();
            LogUtil.i("EZRTC", "enterRoom AECParam:" + adaptParas);
            param.adaptParas = adaptParas;
            if (debugAudioFilePath != null) {
                param.debugAudioFilePath = debugAudioFilePath;
            }
            if (debugVideoFilePath != null) {
                param.debugVideoFilePath = debugVideoFilePath;
            }
            // The key version is copied only together with a non-null key.
            if (enterMeetingParam.szPublicKey != null) {
                param.szPublicKey = enterMeetingParam.szPublicKey;
                param.publicKeyVersion = enterMeetingParam.publicKeyVersion;
            }
            // The chosen network line is serialized to JSON and sent as the extensions string.
            final NetLine netline = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
            param.extensions = GsonUtils.toJson(netline);

            localUserId = enterMeetingParam.customerId;
            localClientId = enterMeetingParam.clientId;
            // Sets a static field, so the room UUID is shared by all event logging, not only by
            // this instance.
            EZDcLogManager.roomUuid = enterMeetingParam.roomUuid;
            mMeeting.enterMeeting(param);
            // Stays JOINING until onJoinSucceed, onMoveOut or a code above 50000 in onError
            // changes it.
            state = EZRtcParam.State.JOINING;
            initNetInfo();
        }
    }

    /**
     * 进入房间 ： 这种方式不用考虑其他逻辑 传 房间号和密码即可
     *
     * @param roomId 房间号
     * @param password 密码
     * @param customerId VT账号/自定义番号
     */
    public synchronized void enterRoom(String roomId, String password, String customerId) throws BaseException {
        if (state == EZRtcParam.State.SUCCEED) {
            return;
        }
        enterRoomStartTime = System.currentTimeMillis();
        this.roomId = roomId;
        // Applies a default audio setup of ANR input 1, level 3 and AEC on. A prior enableHardAec
        // still overrides the AEC flag.
        setAudioEncodeType(1, 3, true);
        rtcInfo = queryConferenceInfoInternal(BaseRTC.getInstance().getAppId(), roomId, customerId, null);
        final EZRtcConferenceInfo info = rtcInfo.getConferenceInfos();
        if (info != null) {
            //DCLog配置
            analysisDcLogConfig();

            VideoMeetingParam param = new VideoMeetingParam();
            param.appId = info.appId;
            param.userRoomId = info.strRoomId;
            // This path always uses resource-token authentication, with the room and client IDs
            // assigned by the server.
            param.authType = RTCConstant.ERTC_AUTH_TYPE_BAV_RESOURCE_TOKEN;
            param.roomId = info.internalRoomId;
            param.password = password;
            param.customerId = customerId;
            param.stsServer = info.vtmIp;
            param.stsPort = info.vtmPort;
            param.vcServer = info.controlServerIp;
            param.vcPort = info.controlServerPort;
            param.clientId = info.clientId;
            param.iCltType = AppSpUtils.CLN_TYPE;
            final String adaptParas = EZRtcSystemInfo.getInfo();
            LogUtil.i("EZRTC", "enterRoom AECParam:" + adaptParas);
            param.adaptParas = adaptParas;
            if (debugAudioFilePath != null) {
                param.debugAudioFilePath = debugAudioFilePath;
            }
            if (debugVideoFilePath != null) {
                param.debugVideoFilePath = debugVideoFilePath;
            }
            if (info.publicKey != null) {
                param.szPublicKey = info.publicKey.key;
                param.publicKeyVersion = info.publicKey.version;
            }
            final NetLine netline = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
            param.extensions = GsonUtils.toJson(netline);

            localUserId = customerId;
            localClientId = info.clientId;
            EZDcLogManager.roomUuid = info.roomUUID;
            mMeeting.enterMeeting(param);
            state = EZRtcParam.State.JOINING;
            initNetInfo();
        }
    }

    /**
     * 查询会议信息
     *
     * @param appId app标识
     * @param roomId 房间号
     * @param userId 用户id
     * @param bizType 业务类型
     * @param callBack 回调
     * @return com.ez.basertc.mode.EZRtcConferenceInfo
     * @throws BaseException
     */
    public synchronized EZRtcConferenceInfo queryConferenceInfo(String appId, String roomId, String userId, String bizType, RTCCallBack<EZRtcConferenceInfo> callBack) throws BaseException {
        final EZRtcInfo.EZRtcInfoData data = queryConferenceInfoInternal(appId, roomId, userId, bizType);

        if (callBack != null) {
            callBack.invoke(data.getConferenceInfos());
        }
        return data.getConferenceInfos();
    }

    /**
     * Calls the API synchronously with this object's context. Being synchronized, it shares the
     * instance lock with both public query paths.
     */
    private synchronized EZRtcInfo.EZRtcInfoData queryConferenceInfoInternal(String appId, String roomId, String userId, String bizType) throws BaseException {
        return EzRtcAPI.getInstance().queryConferenceInfo(getContext(), appId, roomId, userId, bizType);
    }

    /**
     * Turns on event-log upload and copies the interval, network and region details from the
     * reply. An absent or disabled config leaves the manager as it was; it does not switch upload
     * off.
     */
    private void analysisDcLogConfig() {
        final UploadParam uploadParam = rtcInfo.dclogConfig;
        if (uploadParam != null) {
            if (uploadParam.enable) {
                EZDcLogManager manager = EZDcLogManager.getInstance();
                manager.enable = true;
                manager.interval = uploadParam.interval;
                manager.ip = uploadParam.ip;
                manager.isp = uploadParam.isp;
                manager.province = uploadParam.province;

                EZDcLogPresenter.getInstance().init(getContext(), true,uploadParam.address);
            }
        }
    }

    /**
     * 退出房间
     */
    public void exitRoom() {
        state = EZRtcParam.State.INIT;
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.exitMeeting();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "quit_room"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventQuitRoom.getInstance()
                        .setRoomName(roomId)
                        .setRoomID(roomId)
        );
    }

    /**
     * 销毁房间
     */
    public void dissolveRoom() {
        state = EZRtcParam.State.INIT;
        // 获取统计数据
        mMeeting.getStatistics();
        mMeeting.dissolveMeeting();
    }

    /**
     * Applies a server-provided JSON audio strategy. AEC is on when isSoft is 0. ANR uses model
     * and level, or -1 when absent, which skips ANR. The AEC and AGC soft parameters are pushed
     * when present. Any exception is printed and swallowed, so steps that already ran stay
     * applied.
     */
    public void onBavGrayParam(final String result) {
        try {
            LogUtil.i("EZRTC", "onBavGrayParam AECParam data:" + result);
            adapterStrategy = GsonUtils.fromJson(result, EZRtcAdapterStrategy.class);
            EZRtcAdapterStrategy.AudioAptStrategy audioAptStrategy = adapterStrategy.getAudioAptStrategy();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAec audioAec = audioAptStrategy.getAudioAec();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc audioAgc = audioAptStrategy.getAudioAgc();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAnr audioAnr = audioAptStrategy.getAudioAnr();
            boolean isAec = false;
            int anrInput = -1;
            int anrLevel = -1;

            if (audioAec != null) {
                isAec = audioAec.getIsSoft() == 0;
            }
            if (audioAnr != null) {
                anrInput = audioAnr.model;
                anrLevel = audioAnr.level;
            }
            LogUtil.i("EZRTC", "setAudioEncodeType anrInput:" + anrInput + " anrLevel:" + anrLevel + " isAec:" + isAec);
            // Goes through setAudioEncodeType, so a user override from enableHardAec still wins
            // over the server's AEC choice.
            setAudioEncodeType(anrInput, anrLevel, isAec);
            if (audioAec != null) {
                EZRtcAdapterStrategy.AudioAptStrategy.AudioAec.SoftPram softPram = audioAec.getSoftPram();
                if (softPram != null) {
                    AECParam aecParam = new AECParam();
                    aecParam.mDLFReq = softPram.getD_LFREQ();
                    aecParam.mDHFReq = softPram.getD_HFREQ();
                    aecParam.mPLFReq = softPram.getP_LFREQ();
                    aecParam.mPHFReq = softPram.getP_HFREQ();
                    aecParam.mSHFReq = softPram.getS_HFREQ();
                    aecParam.mSLFReq = softPram.getS_LFREQ();
                    aecParam.mAECLevel = softPram.getAECLEVEL();
                    aecParam.mANRLevel = softPram.getANRLEVE();
                    aecParam.mRefLen = softPram.getREFLEN();
                    LogUtil.i("EZRTC", "onBavGrayParam setAECParam");
                    mMeeting.setAECParam(aecParam);
                }
            }
            // AGC soft parameters are pushed only when the strategy carries them.
            final EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc.SoftPram agcSoftParams = audioAgc.getSoftPram();
            if (agcSoftParams != null) {
                AGCParam agcParam = new AGCParam();
                agcParam.agc_gain_level = agcSoftParams.agc_gain_level;
                agcParam.agc_mode = agcSoftParams.agc_mode;
                agcParam.agc_noise_level = agcSoftParams.agc_noise_level;
                agcParam.agc_limit_flag = agcSoftParams.agc_limit_flag;
                agcParam.agc_max_gain = agcSoftParams.agc_max_gain;
                agcParam.agc_begin_first_flag = agcSoftParams.agc_begin_first_flag;
                agcParam.agc_silence_level = agcSoftParams.agc_silence_level;
                agcParam.agc_speed_level = agcSoftParams.agc_speed_level;
                LogUtil.i("EZRTC", "onBavGrayParam AGCParam");
                mMeeting.setAGCParam(agcParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化屏幕分享
     *
     * @param shareTitle                  屏幕分享标题说明
     * @param onApplyResultListener 初始化结果回调
     */
    public void initShareScreen(String shareTitle, final OnApplyResultListener onApplyResultListener) {
        // The engine reports an int. Only 1 maps to success, and any other value reaches the
        // listener as false.
        mMeeting.initShareScreen(shareTitle, ret -> onApplyResultListener.onResult(ret == 1));
    }

    /**
     * 请求屏幕分享权限
     */
    public void requestShareScreenPermission(Activity activity, int requestCode) {
        // The result comes back to the activity and must be handed to onScreenShareActivityResult.
        mMeeting.requestShareScreenPermission(activity, requestCode);
    }

    /**
     * 停止屏幕分享
     */
    public void stopScreenShare() {
        final long submitEventStartTime = System.currentTimeMillis();
        // Times the engine stop call and reports it as a stop_screenshot event with no extra
        // fields.
        mMeeting.stopShareScreen();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "stop_screenshot"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventStopScreenshot.getInstance()

        );
    }

    /**
     * 屏幕分享onActivityResult回调
     *
     * @param requestCode 请求状态码
     * @param resultCode resultCode {@link Activity#RESULT_OK}.
     * @param data data resultCode  from onActivityResult
     */
    public void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        final long submitEventStartTime = System.currentTimeMillis();
        // The event reads screenEncodeParam, so setScreenShareEncodeParam has to be called before
        // this method.
        mMeeting.onActivityResult(requestCode, resultCode, data, service);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "start_screenshot"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventStartScreenshot.getInstance()
                        .setCodec("video/avc")
                        .setResolution(screenEncodeParam.width + "x" + screenEncodeParam.height)
                        .setBitrate(screenEncodeParam.bitrate / 1024)
                        .setFramerate(screenEncodeParam.fps)
        );
    }

    /**
     * 设置远端窗口(自动订阅指定流)
     *
     * @param view 播放view
     * @param userId VT账号/自定义番号
     */
    public void setRemoteWindow(Surface view, String userId, EZRtcParam.StreamType streamType) {
        if (view != null) {
            if (!remoteSubScribeList.contains(userId)) {
                remoteSubScribeList.add(userId);
            }
            // Subscribes again even when the user was already in the list, so repeated calls send
            // repeated subscribe requests.
            subScribe(userId, streamType, true);
        } else {
            remoteSubScribeList.remove(userId);
            if (!remoteChangeSubScribeList.contains(userId)) {
                subScribe(userId, streamType, false);
            }
        }
        // The view is set after the subscription change, and also when the surface is null.
        setRemoteView(view, userId, 0);
    }

    /**
     * 设置远端窗口(自动订阅主流)
     *
     * @param view 播放view
     * @param userId VT账号/自定义番号
     */
    public void setRemoteWindowChange(Surface view, String userId) {
        if (view != null) {
            if (!remoteChangeSubScribeList.contains(userId)) {
                remoteChangeSubScribeList.add(userId);
            }
            subScribe(userId, EZRtcParam.StreamType.MAIN, true);
        } else {
            remoteChangeSubScribeList.remove(userId);
            if (!remoteSubScribeList.contains(userId)) {
                subScribe(userId, EZRtcParam.StreamType.MAIN, false);
            }
        }
        setRemoteView(view, userId, 1);
    }

    // 将订阅转换成对应的订阅SDK状态
    private ConstVideoMeeting.StreamState getStreamState(EZRtcParam.StreamType stream) {
        ConstVideoMeeting.StreamState type = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
        switch (stream) {
            case MAIN:
                type = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
                break;
            case SUB:
                type = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO;
                break;
        }
        return type;
    }

    /**
     * 开始进行音视频预览
     *
     * @param previewWindow 设置本地预览窗口
     */
    public void setLocalView(Surface previewWindow, int regionId, Activity activity) {
        // Logged, then passed straight to the engine with the activity.
        LogUtil.i("EZRTC", "EZRtc setLocalView surface" + previewWindow + " regionId:" + regionId);
        mMeeting.setLocalView(previewWindow, regionId, activity);
    }


    /**
     * Does nothing beyond logging when the user is not in mClientMap, that is, before their join
     * event or after they quit.
     */
    public void subScribe(String userId, EZRtcParam.StreamType streamType, boolean subScribe) {
        final ConstVideoMeeting.StreamState type = getStreamState(streamType);
        final Integer clientId = mClientMap.get(userId);
        LogUtil.i("EZRTC", "EZRtc subScribe userId" + userId + " streamType:" + streamType.name() + " subscribe:" + subScribe + " client:" + clientId);
        if (clientId != null) {
            meetingSubScribe(userId, clientId, type, subScribe);
        }
    }

    /**
     * 订阅其他人音频（可多次调用）
     *
     * @param userId 用户ID
     * @param subScribe false：取消订阅 true：订阅
     */
    public void subScribeAudio(String userId, boolean subScribe) {
        final Integer clientId = mClientMap.get(userId);
        LogUtil.i("EZRTC", "EZRtc subScribeAudio userId" + userId + " subscribe:" + subScribe + " client:" + clientId);
        // No event is submitted for audio subscriptions, unlike video.
        if (clientId != null) {
            mMeeting.subScribeAudio(clientId, subScribe);
        }
    }

    /**
     * Times the engine call and submits a subscribe or unsubscribe event, whose media type is the
     * engine stream's value.
     */
    private void meetingSubScribe(String userId, int clientId, ConstVideoMeeting.StreamState stream, boolean subScribe) {
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.subScribe(clientId, stream, subScribe);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, subScribe ? "subscribe" : "unsubscribe"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventSubscribe.getInstance()
                        .setMediaType(stream.getValue())
                        .setPeerID(userId)
        );
    }

    /**
     * 设置远端窗口
     *
     * @param window 显示窗口
     * @param userId 远端用户id
     */
    public void setRemoteView(Surface window, String userId, int regionId) {
        try {
            final Integer clientId = mClientMap.get(userId);
            LogUtil.i("EZRTC", "EZRtc setRemoteView surface " + window + " userId" + userId + " regionId:" + regionId + " client:" + clientId);
            if (clientId != null) {
                mMeeting.setRemoteView(window, clientId, regionId);
            }
        } catch (Exception e) {
            LogUtil.e("EZRTC", "EZRtc setRemoteView failed: " + e.getMessage());
        }
    }

    /**
     * 重新订阅流(传入EZRtcParam.StreamType接口支持 主流、辅流)
     *
     * @param userId VT账号/自定义番号
     * @param streamType 重新订阅流类型
     */
    public void reSubscribeStream(String userId, EZRtcParam.StreamType streamType) {
        final ConstVideoMeeting.StreamState type = getStreamState(streamType);
        final Integer clientId = mClientMap.get(userId);
        LogUtil.i("EZRTC", "EZRtc reSubscribeStream userId" + userId + " streamType:" + streamType.name() + " client:" + clientId);
        if (clientId != null) {
            final long submitEventStartTime = System.currentTimeMillis();
            // The switch_stream event carries the app stream type's own value, not the engine
            // enum's.
            mMeeting.reSubscribeStream(clientId, type);
            EZDcLogEventPresenter.getInstance().submitEvent(mContext, "switch_stream"
                    , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventSwitchStream.getInstance()
                            .setMediaType(streamType.value)
                            .setPeerID(userId)
            );
        }
    }

    /**
     * 设置远端画面的显示模式
     *
     * @param userId VT账号/自定义番号
     * @param mode 显示模式 0：填充 1：适应
     */
    public void setRemoteRenderMode(String userId, int mode) {
        final Integer clientId = mClientMap.get(userId);
        ConstVideoMeeting.ScaleType scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
        switch (mode) {
            case RTCConstant.ERTC_VIDEO_RENDER_MODE_FILL:
                scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
                break;
            case RTCConstant.ERTC_VIDEO_RENDER_MODE_FIT:
                scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT;
                break;
        }
        if (clientId != null) {
            mMeeting.setRemoteScaleType(clientId, scaleType);
        }
    }

    /**
     * The share stream always uses client ID 0, peer "0" in the event, and region 0. The
     * subscription follows whether a surface is given.
     */
    public void setScreenShareWindow(Surface view) {
        if (view != null) {
            screenShareSubscribed = true;
        } else {
            screenShareSubscribed = false;
        }
        meetingSubScribe("0", 0, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO, view != null);
        mMeeting.setRemoteView(view, 0, 0);
    }

    /**
     * Client ID 0 is the share stream. Modes other than FIT fall back to FILL.
     */
    public void setShareScaleType(int mode) {
        ConstVideoMeeting.ScaleType scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
        switch (mode) {
            case RTCConstant.ERTC_VIDEO_RENDER_MODE_FILL:
                scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
                break;
            case RTCConstant.ERTC_VIDEO_RENDER_MODE_FIT:
                scaleType = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT;
                break;
        }
        mMeeting.setRemoteScaleType(0, scaleType);
    }

    /**
     * 设置本地视频采集（预览）
     *
     * @param enable true:开启 false:关闭
     */
    public int enableLocalVideo(boolean enable) {
        enableLocalVideo = enable;
        if (enable) {
            if (state == EZRtcParam.State.SUCCEED) {
                startVideo();
                LogUtil.i("EZRTC", "enableLocalVideo startVideo");
            } else {
                LogUtil.e("EZRTC", "enableLocalVideo state != SUCCEED :" + state.name());
                return -1;
            }
        } else {
            stopVideo();
            LogUtil.i("EZRTC", "enableLocalVideo stopVideo");
        }
        return 0;
    }

    /**
     * Times the engine call and logs it as open_device with device type 1 and name camera.
     */
    private void startVideo() {
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.startVideo();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "open_device"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventOpenDevice.getInstance()
                        .setDeviceType(1)
                        .setDeviceName("camera")
        );
    }

    /**
     * Also clears the local view after stopping, so a later start needs setLocalView again to show
     * a preview.
     */
    private void stopVideo() {
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.stopVideo();
        mMeeting.setLocalView(null);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "close_device"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventCloseDevice.getInstance()
                        .setDeviceType(1)
                        .setDeviceName("camera")
        );
    }

    /**
     * 是否开启双码流模式
     *
     * @param enable true:开启, false：关闭
     */
    public synchronized void enableDualVideoStreamMode(boolean enable) {
        // Synchronized with the other locked methods, then passed straight to the engine.
        mMeeting.enableDualVideoStreamMode(enable);
        LogUtil.i("EZRTC","enableDualVideoStreamMode enable:" + enable);
    }

    /**
     * 开启/关闭麦克风
     *
     * @param enable true:开启麦克风 false:关闭麦克风
     */
    public synchronized int enableLocalAudio(boolean enable) {

        mCallState.onRoomMicroStateChanged(enable);
        if (mCallState.isOnCalling()) {
            LogUtil.w("EZRTC", "enableLocalAudio isOnCalling");
            return 0;
        }

        enableLocalAudio = enable;
        if (enable) {
            if (state == EZRtcParam.State.SUCCEED) {
                LogUtil.i("EZRTC", "enableLocalAudio startAudio");
                startAudio();
            } else {
                LogUtil.e("EZRTC", "enableLocalAudio state != SUCCEED");
                return -1;
            }
        } else {
            LogUtil.i("EZRTC", "enableLocalAudio stopAudio");
            stopAudio();
        }
        return 0;
    }

    /**
     * Logged as open_device with device type 2 and name microphone.
     */
    private void startAudio() {
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.startAudio();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "open_device"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventOpenDevice.getInstance()
                        .setDeviceType(2)
                        .setDeviceName("microphone")
        );
    }

    /**
     * Logged as close_device with device type 2 and name microphone.
     */
    private void stopAudio() {
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.stopAudio();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "close_device"
                , System.currentTimeMillis() - submitEventStartTime, null, ERTCEventCloseDevice.getInstance()
                        .setDeviceType(2)
                        .setDeviceName("microphone")
        );
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera() {
        // Goes through the CameraHolder singleton rather than the meeting engine.
        CameraHolder.instance().switchCamera();
    }

    /**
     * Releases the engine and call-status helper without exiting the room or resetting state.
     */
    public void release() {
        beautyParam = null;
        mMeeting.release();
        mCallState.release();
    }

    /**
     * 透传接收
     *
     * @param userMsg 透传信息
     */
    public void onBavClientTransparent(final String userMsg) {
        LogUtil.i(TAG, "onBavClientTransparent data:" + userMsg);
        List<EZRtcBavClientTransparent> dataList = GsonUtils.fromJson(userMsg, new TypeToken<List<EZRtcBavClientTransparent>>() {
        }.getType());
        if (dataList == null) {
            LogUtil.i(TAG, "onBavClientTransparent list is null");
            return;
        }
        List<EZRtcSubscribePermission> subscribePermissionList = null;
        for (EZRtcBavClientTransparent data : dataList) {
            if (data.type == EZRtcParam.TransparentType.RECONNECT_STATICS.value) {
                //重连统计
                if (callback != null) {
                    callback.onBavClientReconnect(data.payload);
                }
            } else if (data.type == EZRtcParam.TransparentType.REMOTE_REJOIN.value) {
                //远端重连
                if (callback != null) {
                    callback.onBavRemoteReconnect(data.payload);
                }
            } else if (data.type == EZRtcParam.TransparentType.SUBSCRIBE_PERMISSION.value) {
                //订阅权限，汇总后统一回调
                final EZRtcSubscribePermissionInfo info = GsonUtils.fromJson(GsonUtils.toJson(data.payload), EZRtcSubscribePermissionInfo.class);
                if (info == null) return;
                if (subscribePermissionList == null) {
                    subscribePermissionList = new ArrayList<>();
                }
                subscribePermissionList.add(new EZRtcSubscribePermission(getUserId(info.getSubClientId()),
                        info.getVideoStream(),
                        info.getAudioStream(),
                        info.getScreenStream()
                ));
            } else if (data.type == EZRtcParam.TransparentType.SUBSCRIBE_RESULT.value) {
                //订阅结果
                final EZRtcSubscribeResultInfo resultInfo = GsonUtils.fromJson(GsonUtils.toJson(data.payload), EZRtcSubscribeResultInfo.class);
                if (resultInfo == null) return;
                if (callback != null) {
                    callback.onSubscribeResult(getUserId(resultInfo.getSubClientId()),
                            resultInfo.getUserStreamType(),
                            resultInfo.getCode());
                }
            }
        }

        if (callback != null && subscribePermissionList != null && !subscribePermissionList.isEmpty()) {
            callback.onUserSubscribePermission(subscribePermissionList);
        }
    }

    //-----------------------回调接口


    /**
     * 远端成员加入
     *
     * @param bavJoinInfo 用户信息
     */
    public void onJoinRoom(BavClientJoinInfo bavJoinInfo) {

        final String userId = byteToString(bavJoinInfo.m_sCustomId);
        mClientMap.put(userId, bavJoinInfo.m_uClientId);

        clientInfoMap.put(userId, new EZRtcClientInfo());
        EZGlobalSDK.setBavConfig(10, 1);

        if (callback != null) {
            callback.onUserJoinRoom(userId);
        }
    }

    /**
     * 远端成员退出
     *
     * @param uRoomId 房间ID
     * @param uClientId 客户端ID
     */
    public void onQuitRoom(int uRoomId, int uClientId) {
        // The user is looked up before the map entries are removed. An unknown client ID yields
        // "", which is still passed to onUserQuitRoom.
        final String userId = getUserId(uClientId);
        mClientMap.remove(userId);
        clientInfoMap.remove(userId);
        clientDisplayTimeMap.remove(userId);
        if (callback != null) {
            callback.onUserQuitRoom(userId);
        }
    }

    /**
     * 远端成员第一帧视频显示回调
     *
     * @param frameWidth 第一帧宽度
     * @param frameHeight 第一帧高度
     * @param clientId 当前加入ID，0 表示屏幕分享
     */
    public void onFirstFrameDisplayed(int frameWidth, int frameHeight, int clientId) {
        LogUtil.i("TextureOnTouchListener", "onFirstFrameDisplayed " +
                clientId + "width:" + frameWidth + " height:" + frameHeight);
        if (callback != null) {
            if (clientId == 0) {
                shareEZRtcClientInfo = new EZRtcClientInfo();
                shareEZRtcClientInfo.videoWidth = frameWidth;
                shareEZRtcClientInfo.videoHeight = frameHeight;
                callback.onShareFirstFrameDisplayed(frameWidth, frameHeight);
            } else {
                final String userId = getUserId(clientId);
                callback.onFirstFrameDisplayed(frameWidth, frameHeight, userId);
                final EZRtcClientInfo rtcClientInfo = clientInfoMap.get(userId);
                if (rtcClientInfo != null) {
                    rtcClientInfo.videoWidth = frameWidth;
                    rtcClientInfo.videoHeight = frameHeight;
                }
            }
        }
    }

    public void onBadNet(int code, int value) {
    }

    /**
     * 使能音量回调
     *
     * @param interval 音量回调间隔，单位ms
     */
    public void enableAudioVolumeEvaluation(int interval) {
        // The interval is in ms and is passed straight through to the engine.
        mMeeting.enableAudioVolumeEvaluation(interval);
    }

    /***
     * 开启扬声器：true 开启  false，关闭
     **/
    public void setSpeakerPhoneOn(boolean enable) {
        // Reported as open_device or close_device with device type 3 and name speaker.
        final long submitEventStartTime = System.currentTimeMillis();
        mMeeting.setSpeakerPhoneOn(enable);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, enable ? "open_device" : "close_device"
                , System.currentTimeMillis() - submitEventStartTime, null, enable
                        ? ERTCEventOpenDevice.getInstance().setDeviceType(3).setDeviceName("speaker")
                        : ERTCEventCloseDevice.getInstance().setDeviceType(3).setDeviceName("speaker")
        );
    }

    /**
     * 发送自定义消息
     *
     * @param msg 文本消息
     */

    public int sendCustomMsg(String msg) {
        // Returns the engine's status code unchanged.
        return mMeeting.sendCustomMsg(msg);
    }

    /**
     * Fetches a speed-test ticket and server synchronously, and may throw BaseException. If no
     * info comes back, nothing starts and speedTestParam keeps its old value. The quality-check
     * event is sent later, from the listener registered in setSpeedTestListener.
     */
    public void startSpeedTest(int uBandwidthUp, int uBandwidthDown, int uDuration) throws BaseException {
        startSpeedTestStartTime = System.currentTimeMillis();
        final EZRtcSpeedTestInfo info = EzRtcAPI.getInstance().querySpeedTestInfo(getContext());
        if (info != null) {
            speedTestParam = new SpeedTestParam();
            speedTestParam.upBandwidth = uBandwidthUp;
            speedTestParam.downBandwidth = uBandwidthDown;
            speedTestParam.ticket = info.ticket;
            speedTestParam.stsServer = info.vtmIp;
            speedTestParam.stsPort = info.vtmPort;
            speedTestParam.testInterval = uDuration;

            final NetLine netline = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
            speedTestParam.extensions = GsonUtils.toJson(netline);

            mMeeting.startSpeedTest(speedTestParam);

        }
    }

    public void stopSpeedTest() {
        final long submitEventStartTime = System.currentTimeMillis();
        // The stop_quality_check event carries no payload object.
        mMeeting.stopSpeedTest();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "stop_quality_check"
                , System.currentTimeMillis() - submitEventStartTime, null, null
        );
    }

    /**
     * A null listener removes the engine callback. Otherwise each result is copied field by field
     * into the app's result type. A start_quality_check event follows, with its duration counted
     * from startSpeedTestStartTime and the settings of the last started test.
     */
    public void setSpeedTestListener(final RTCSpeedTestListener listener) {
        speedTestListener = listener;
        if (listener == null) {
            mMeeting.setSpeedTestCallBack(null);
            return;
        }
        mMeeting.setSpeedTestCallBack((BavClientSpeedTestResult result) -> {
            LogUtil.d("EZVideoMeetingImpl", "onSpeedTestResult " + result.toJson());
            final RTCConstant.SpeedTestResult rtcSpeedTestResult = new RTCConstant.SpeedTestResult();
            rtcSpeedTestResult.success = result.success;
            rtcSpeedTestResult.quality = result.quality;
            rtcSpeedTestResult.upLostRate = result.upLostRate;
            rtcSpeedTestResult.downLostRate = result.downLostRate;
            rtcSpeedTestResult.rtt = result.rtt;
            rtcSpeedTestResult.availableUpBandwidth = result.availableUpBandwidth;
            rtcSpeedTestResult.availableDownBandwidth = result.availableDownBandwidth;
            rtcSpeedTestResult.stsConnect = result.stsConnect;
            listener.onSpeedTestResult(rtcSpeedTestResult);
            EZDcLogEventPresenter.getInstance().submitEvent(mContext, "start_quality_check"
                    , System.currentTimeMillis() - startSpeedTestStartTime, null, ERTCEventStartQualityCheck.getInstance()
                            .setCheckUpBitrate(speedTestParam.upBandwidth)
                            .setCheckDownBitrate(speedTestParam.downBandwidth)
                            .setCheckTime(speedTestParam.testInterval)
            );
        });
    }

    //--------------------------------------EZVideoMeetingEvent回调

    public void onClientVolume(int uClientId, int volume) {
        if (callback != null) {
            final String userId = getUserId(uClientId);
            callback.onUserVolume(userId, volume);
        }
    }

    /**
     * Only the first userNumber entries are read. Entries whose ID resolves to no user are dropped
     * unless the ID is the local client's. For example, IDs [5, 9] with 9 unknown and not local
     * yield a one-item list for client 5.
     */
    public void onClientVolumeList(int[] uClientId, byte[] volumeList, int userNumber, int totalVolume) {
        if (callback != null) {
            final ArrayList<RTCConstant.AudioVolumeInfo> list = new ArrayList<>();
            for (int i = 0; i < userNumber; i++) {
                final String userId = getUserId(uClientId[i]);
                RTCConstant.AudioVolumeInfo info = null;
                if (!userId.isEmpty()) {
                    info = new RTCConstant.AudioVolumeInfo(userId, volumeList[i]);
                } else {
                    if (uClientId[i] == localClientId) {
                        info = new RTCConstant.AudioVolumeInfo(localUserId, volumeList[i]);
                    }
                }
                if (info != null) {
                    list.add(info);
                }
            }

            callback.onUserVolumeList(list, totalVolume);
        }
    }

    public void onClientVideoAvailable(BavClientVideoAvailable availableInfo) {
        if (callback != null) {
            final String userId = getUserId(availableInfo.m_uClientId);
            callback.onClientVideoAvailable(userId, availableInfo.m_sAvailable);
        }
    }

    /**
     * Passes both a boolean, true only for the value 1, and the raw value.
     */
    public void onClientAudioAvailable(BavClientAudioAvailable availableInfo) {
        if (callback != null) {
            final String userId = getUserId(availableInfo.m_uClientId);
            callback.onClientAudioAvailable(userId,
                    availableInfo.m_sAvailable == 1, availableInfo.m_sAvailable);
        }
    }

    public void onShareStateChange(BavClientShareAvailable availableInfo) {
        if (callback != null) {
            final String userId = getUserId(availableInfo.m_uClientId);
            LogUtil.i("share", "ClientId:"
                    + availableInfo.m_uClientId + "userId:" + userId);
            // Sharing counts as active only when the available value is 1.
            callback.onShareStateChanged(userId, availableInfo.m_sAvailable == 1);
        }
    }

    public void onClientUpdated(BavClientJoinInfo bavJoinInfo) {

    }

    public void onClientNetQuality(int uClientId, ConstVideoMeeting.NetQuality tx_quality, ConstVideoMeeting.NetQuality rx_quality) {
        if (callback != null) {
            final String userId = getUserId(uClientId);
            callback.onClientNetQuality(userId, tx_quality, rx_quality);
        }
    }

    public void onNetStatistics(final BavClientStatistics statistics) {
    }

    //--------------------------------------EZVideoMeetingCallBack

    public void onJoinSucceed() {
        state = EZRtcParam.State.SUCCEED;
        if (enableLocalVideo) {
            startVideo();
        }
        if (enableLocalAudio) {
            startAudio();
        }
        if (callback != null) {
            callback.onJoinSucceed();
        }
    }

    /**
     * Being moved out marks the state FAILED, which makes later device-enable calls return -1.
     */
    public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) {
        state = EZRtcParam.State.FAILED;
        if (callback != null) {
            callback.onMoveOut(reason);
        }
    }

    /**
     * All errors are forwarded, but only codes above 50000 change state to FAILED.
     */
    public void onError(int error) {
        if (error > 50000) {
            state = EZRtcParam.State.FAILED;
        }
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Only codes strictly between 10000 and 30000 reach the app, through onError and without a
     * state change. For example, 20000 is forwarded while 30000 is not.
     */
    public void onNotify(int error) {
        if (error > 10000 && error < 30000) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    public void onRecvCustomMsg(int clientId, byte[] message, int messageSize) {
        if (callback != null) {
            final String userId = getUserId(clientId);
            callback.onRecvCustomMsg(userId, message, messageSize);
        }
    }

    public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height) {
        if (callback != null) {
            callback.onLocalVideoStats(stats, width, height);
        }
    }

    public void onLocalAudioStats(BavClientSBavLocalAudioStats bavClientSBavLocalAudioStats) {
        if (callback != null) {
            callback.onLocalAudioStats(bavClientSBavLocalAudioStats);
        }
    }

    public void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height) {
        if (callback != null) {
            // The stats' client ID is resolved to a user ID. Unknown IDs become "".
            final String userId = getUserId(stats.clientId);
            callback.onRemoteVideoStats(userId, stats, width, height);
        }
    }

    public void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats) {
        if (callback != null) {
            final String userId = getUserId(stats.clientId);
            callback.onRemoteAudioStats(userId, stats);
        }
    }

    public void onForceStopShareScreen() {
        if (callback != null) {
            callback.onForceStopShareScreen();
        }
    }

    /**
     * The position argument is dropped, and only the text goes to the log callback.
     */
    @Override
    public void onRcvLog(int pos, String data) {
        if (logCallback != null) {
            logCallback.onRecvLog(data);
        }
    }
    //---------------------------------------------------------------------------------------------

    // 统计非零字节数作为字符串长度
    private String byteToString(byte[] data) {
        int count = 0;
        for (byte b : data) {
            if (b != 0) {
                count++;
            }
        }
        return new String(data, 0, count);
    }

    /**
     * The local client ID returns localUserId. Otherwise a linear scan of mClientMap returns the
     * first matching key, or "" when no user has that ID.
     */
    private String getUserId(int clientId) {
        String userId = "";
        if (localClientId != clientId) {
            for (Map.Entry<String, Integer> entry : mClientMap.entrySet()) {
                if (entry.getValue() == clientId) {
                    userId = entry.getKey();
                    break;
                }
            }
        } else {
            userId = localUserId;
        }
        return userId;
    }

    private void initNetInfo() {
    }

    /**
     * Picks the engine level with the same numeric value. If none matches, nothing is set.
     */
    public void setLogLevelDebug(RTCConstant.BavLogLevel logLevel) {
        for (ConstVideoMeeting.BavLogLevel level : ConstVideoMeeting.BavLogLevel.values()) {
            if (level.getValue() == logLevel.getValue()) {
                mMeeting.setBavLogLevel(level);
            }
        }
    }

    public void setQualityInterval(int pertime) {
        // A static setting in ms, applied engine-wide.
        EZVideoMeeting.setQualityIntervalByMs(pertime);
    }

    public void setHardDecodePriority(boolean priority) {
        EZVideoMeeting.setHardDecodePriority(priority);
    }

    /**
     * Only records the choice. It takes effect at the next setAudioEncodeType, which the
     * room-and-password enterRoom and onBavGrayParam both call.
     */
    public void enableHardAec(boolean enable) {
        isCustomAecSet = true;
        customAecSet = enable;
    }

    /**
     * Returns 0 when the user is not in mClientMap.
     */
    public int getDecodeEngine(String userId) {
        Integer id = mClientMap.get(userId);
        if (id != null) {
            return mMeeting.getDecodeEngine(id);
        }
        return 0;
    }

    public void setSensorMode(int mode) {
        mMeeting.setSensorMode(mode);
    }

    public int setDisplayRegion(int left, int top, int right, int bottom) {
        // Always targets client ID 0, region 0, which is the share stream.
        return mMeeting.setDisplayRegion(0, 0, left, top, right, bottom);
    }

    /**
     * Set by setScreenShareWindow according to whether a share surface is attached.
     */
    boolean screenShareSubscribed = false;

    /**
     * Rate-limits loading-state reports per user. The first frame only records the time. Later
     * frames report once at least 1000 ms have passed since the recorded time, then reset it. For
     * example, seeded at 0, a frame at 400 reports nothing and one at 1200 reports 1200 and stores
     * 1200. Unknown users are ignored.
     */
    public void onDisplay(int uClientId, int length) {
        if (callback != null) {
            final String userId = getUserId(uClientId);
            if (userId.isEmpty()) {
                return;
            }

            final long time = System.currentTimeMillis();
            if(clientDisplayTimeMap.containsKey(userId)){
                final long noDisplayTime = time - clientDisplayTimeMap.get(userId);
                if(noDisplayTime >=1000){
                    callback.onDisplayLoadingState(userId, noDisplayTime);
                    clientDisplayTimeMap.put(userId, time);
                }
            }else{
                clientDisplayTimeMap.put(userId, time);
            }

        }
    }

    /**
     * While a call is active, the change goes only to the call-status helper and the engine is
     * left alone.
     */
    public void enableRoomSound(boolean enable) {
        mCallState.onRoomSoundChanged(enable);
        if (mCallState.isOnCalling()) {
            LogUtil.i("EZRtcCallStatusImpl", "enableRoomSound isOnCalling");
            return;
        }
        LogUtil.i("EZRtcCallStatusImpl", "enableRoomSound: " + enable);
        mMeeting.enableRoomSound(enable);
    }

    public void refreshWindow(int clientId) {
        mMeeting.refreshWindow(clientId);
    }

    public float getLastScale(int clientId, int regionId) {
        return mMeeting.getLastScale(clientId, regionId);
    }

    public int zoomMove(int clientId, int regionId, float deltaX, float deltaY, int viewWidth, int viewHeight) {
        return mMeeting.zoomMove(clientId, regionId, deltaX, deltaY, viewWidth, viewHeight);
    }

    public int zoomScale(int clientId, int regionId, float scale, float deltaX, float deltaY, int viewWidth, int viewHeight) {
        return mMeeting.zoomScale(clientId, regionId, scale, deltaX, deltaY, viewWidth, viewHeight);
    }

    public int resetZoomScale(int clientId, int regionId) {
        // Resetting uses scale 1 with zero offsets and zero view size.
        return mMeeting.zoomScale(clientId, regionId, 1, 0, 0, 0, 0);
    }

    /**
     * 设置美颜人脸参数,范围[0,1]
     *
     * @param whitenessIntensity 美白强度
     * @param smoothnessIntensity 平滑度
     * @param ruddyIntensity 红润强度
     */
    public void setBeautyParam(float whitenessIntensity, float smoothnessIntensity, float ruddyIntensity) {
        if (beautyParam == null) {
            beautyParam = new BeautyParams();
            beautyParam.enable = true;
        }
        whitenessIntensity = Math.max(whitenessIntensity, 0f);
        whitenessIntensity = Math.min(whitenessIntensity, 1f);
        smoothnessIntensity = Math.max(smoothnessIntensity, 0f);
        smoothnessIntensity = Math.min(smoothnessIntensity, 1f);
        ruddyIntensity = Math.max(ruddyIntensity, 0f);
        ruddyIntensity = Math.min(ruddyIntensity, 1f);

        beautyParam.whitenessIntensity = whitenessIntensity;
        beautyParam.smoothnessIntensity = smoothnessIntensity;
        beautyParam.ruddyIntensity = ruddyIntensity;

        mMeeting.setBeautyParam(beautyParam);
        submitBeautyEvent(true);
    }


    /**
     * 美颜开关。
     * 注意：这里只是禁用SDK内的美颜处理，没有别的处理。
     *
     * @param enable true:开启, false：关闭
     */
    public void setBeautyEnable(boolean enable) {
        // Creates parameters with zero intensities only when none exist, so the intensities set
        // earlier are kept when toggling.
        if (beautyParam == null) {
            beautyParam = new BeautyParams();
            beautyParam.whitenessIntensity = 0f;
            beautyParam.smoothnessIntensity = 0f;
            beautyParam.ruddyIntensity = 0f;
        }
        beautyParam.enable = enable;

        mMeeting.setBeautyParam(beautyParam);
        submitBeautyEvent(enable);
    }

    /**
     * Levels are added only when enabling. The event is submitted with a duration of 0.
     */
    private void submitBeautyEvent(boolean enable) {
        ERTCEventBeauty eventBeauty = ERTCEventBeauty.getInstance();
        if (enable) {
            eventBeauty.setRuddynessLevel(beautyParam.ruddyIntensity)
                    .setWhitenessLevel(beautyParam.whitenessIntensity)
                    .setSmoothnessLevel(beautyParam.smoothnessIntensity);
        }
        EZDcLogEventPresenter.getInstance().submitEvent(getContext(), enable ? "open_beauty" : "close_beauty"
                , 0, null, eventBeauty);
    }

    /**
     * 设置美颜模板参数
     *
     * @param beautyFilterType 参数模板类型 见 {@link com.ezviz.mediarecoder.video.effect.FilterType}
     * @param intensity 参数模板强度
     */
    public void setBeautyFilter(int beautyFilterType, float intensity) {
        for (FilterType filterType : FilterType.values()) {
            if (filterType.getValue() == beautyFilterType) {
                mMeeting.setFilter(filterType, intensity);

                boolean enable = beautyFilterType != FilterType.FILTER_NULL.getValue();
                ERTCEventBeauty eventBeauty = ERTCEventBeauty.getInstance();
                if (enable) {
                    eventBeauty.setFilterType(beautyFilterType)
                            .setFilterValue(intensity);
                }
                EZDcLogEventPresenter.getInstance().submitEvent(getContext(), enable ? "open_beauty" : "close_beauty"
                        , 0, null, eventBeauty);
                return;
            }
        }
    }

    public void setNetworkChange(int networkState) {
        // A static, engine-wide call.
        EZGlobalSDK.setNetworkChange(networkState);
    }

    public void forceCloseOtherScreenShare() {
        mMeeting.forceCloseOtherScreenShare();
    }

    /**
     * 设置预览回调，回调返回的数据是OpenGL纹理ID形式.
     *
     * @param callBack 回调
     */
    public void setCameraTextureCallback(final RTCPreviewTextureCallBack callBack) {
        // Wraps the app callback so the int it returns goes back to the engine. Null removes the
        // engine callback.
        if (callBack != null) {
            mMeeting.setCameraTextureCallback(new EZVideoMeeting.OnCameraTextureCallback() {
                @Override
                public int onPreviewTexture(int texture) {
                    return callBack.onPreviewTexture(texture);
                }
            });
        } else {
            mMeeting.setCameraTextureCallback(null);
        }
    }

    public void autoSubscribeAudio(boolean enable) {
        LogUtil.i("EZRTC", "autoSubscribeAudio enable:" + enable);
        // Sets engine config key 7 to 0 when enabled and 1 when disabled.
        EZGlobalSDK.setBavConfig(7, enable ? 0 : 1);
    }

    /**
     * Both values stay 0 until the engine first calls onAudioFormat, so early PCM callbacks report
     * 0 Hz and 0 channels.
     */
    private int audioChannel = 0;
    private int audioSampleRate = 0;
    @Override
    public void onPCMCallback(byte[] pcmData, int pcmLen) {
        // Passes the last received sample rate and channel count with each PCM chunk.
        if (callback != null) {
            callback.onPCMData(pcmData, pcmLen, audioSampleRate, audioChannel);
        }
    }

    @Override
    public void onAudioFormat(final int sampleRate, final int channel) {
        audioChannel = channel;
        audioSampleRate = sampleRate;
    }

    public void enableAudioDataCallback(boolean enable) {
        // Registers this object as the PCM listener, or removes it when disabled.
        mMeeting.setOnPCMListener(enable ? this : null);
    }
}
