/*
 * Declares every operation a room engine offers as abstract methods. These cover room entry and
 * exit, camera, microphone and screen-share capture, remote rendering and subscription, speed
 * tests, beauty, logging and audio routing. A few concrete methods keep shared state in protected
 * fields that subclass overrides read: app id, user id, executor, listener and log manager.
 * Implementations are obtained through IEzrtcEnginePlugin. The concrete setters only assign, so
 * call order decides what a subclass sees: init must come before anything that reads appId, and an
 * enterRoom overload before anything that reads userId.
 */
package com.ez.basertc.api;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;

import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.dclog.EZDcLogManager;

import java.util.concurrent.ExecutorService;

/**
 * The concrete methods here only store state for subclasses, and everything else is left to them.
 * None of the setters check for null.
 */
public abstract class IEzrtcEngineInterface {
    /**
     * Set by either enterRoom overload, from EnterParam.userId or from
     * EnterMeetingParam.customerId.
     */
    protected String userId;

    /**
     * Set only by init from its own appId argument, never from rtcEngineConfig.appId.
     */
    protected String appId;

    /**
     * Supplied from outside through setCupExecutorService and null until then. This class never
     * creates or shuts down the executor.
     */
    protected ExecutorService mExecutorService;
    /**
     * RTCListener
     */
    protected RTCListener rtcListener;

    /**
     * DC Log管理类
     */
    protected EZDcLogManager dcLogManager;

    /**
     * init
     */
    public void init(RTCConstant.RTCEngineConfig rtcEngineConfig, String appId) {
        // The config is not read here. A subclass that overrides init must call super, or appId
        // stays null.
        this.appId = appId;
    }

    /**
     * Replaces any earlier executor without shutting it down.
     */
    public void setCupExecutorService(ExecutorService executorService) {
        // Nothing is submitted or started here; the executor is only kept for subclasses. Passing
        // null clears it, after which getCupExecutorService returns null again.
        this.mExecutorService = executorService;
    }

    /**
     * Returns whatever the last setCupExecutorService stored, or null if it was never called, so a
     * caller must check before submitting work.
     */
    public ExecutorService getCupExecutorService() {
        // The stored reference itself is returned, so shutting it down through this getter stops
        // the executor for every holder of it.
        return mExecutorService;
    }

    /**
     * Marked final so every subclass keeps the same field. A new observer replaces the old one,
     * and null is stored as given.
     */
    public final void setRtcListener(final RTCListener observer) {
        // Only the latest observer receives events. There is no list of listeners, so two callers
        // setting it overwrite each other. Subclasses read rtcListener directly when dispatching,
        // so they must check it for null before each call.
        this.rtcListener = observer;
    }

    /**
     * 开启视频log输出
     *
     * @param enabled true:开启，false:关闭
     */
    public abstract void setERTCDebugVideoLog(boolean enabled);

    /**
     * 开启音频log输出
     *
     * @param enabled true:开启，false:关闭
     */
    public abstract void setERTCDebugAudioLog(boolean enabled);

    /**
     * 获取内部使用的适配策略类
     *
     * @return 返回适配策略类的模型 EZRtcAdapterStrategy
     */
    public abstract EZRtcAdapterStrategy getAdapterStrategy();


    /**
     * 获取RTC SDK基本信息
     *
     * @param appId    appId
     * @param roomId   房间ID
     * @param userId   用户ID
     * @param callBack 结果回调 {@link EZRtcConferenceInfo}
     */
    @Deprecated
    public abstract void getERtcInfo(String appId, String roomId, String userId, final RTCCallBack<EZRtcConferenceInfo> callBack);


    /**
     * 获取RTC SDK基本信息
     *
     * @param vAppId   appId
     * @param vRoomId  房间ID
     * @param vUserId  用户标识
     * @param vBizType 业务类型
     * @param callBack 结果回调 {@link EZRtcConferenceInfo}
     */
    public abstract void getERtcInfo(String vAppId, String vRoomId, String vUserId, String vBizType, final RTCCallBack<EZRtcConferenceInfo> callBack);


    /**
     * 设置dc log管理类
     */
    public void setDcLogManager(EZDcLogManager manager) {
        // Replaces the previous manager, and null is stored as given.
        dcLogManager = manager;
    }


    /**
     * 释放资源
     */
    public abstract void destroy();

    /**
     * 设置视频编码参数
     *
     * @param encParam 相应视频编码参数 {@link RTCConstant.ERTCVideoEncParam}
     */
    public abstract void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam encParam, boolean force);

    /**
     * 设置小流编码参数
     *
     * @param encParam 相应视频编码参数 {@link RTCConstant.ERTCVideoEncParam}
     */
    public abstract void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam encParam, boolean force);

    /**
     * 设置屏幕共享画面的预览窗口
     *
     * @param localVideoView The view for screen share preview.
     */
    public abstract void setScreenShareWindow(final VideoCanvasView localVideoView);

    /**
     * 设置屏幕共享编码参数
     *
     * @param encParam 相应视频编码参数 {@link RTCConstant.ERTCVideoEncParam}
     */
    public abstract void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam encParam);

    /**
     * 共享屏幕初始化
     *
     * @param applyResultListener 申请结果的回调
     */
    public abstract void initShareScreen(String mAppId, OnApplyResultListener applyResultListener);

    /**
     * 屏幕分享授权请求
     *
     * @param activity    activity
     * @param requestCode 授权请求码
     */
    public abstract void requestShareScreenPermission(Activity activity, int requestCode);


    /**
     * should be invoked in onActivityResult
     *
     * @param requestCode onActivityResult: 系统回调请求码
     * @param resultCode  onActivityResult: 系统回调结果码
     * @param data        onActivityResult: 系统回调携带信息集合
     */
    public abstract void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service);

    /**
     * 停止屏幕共享
     */
    public abstract void stopScreenShare();

    /**
     * 加入房间
     */
    public void enterRoom(RTCConstant.EnterParam enterParam, RTCConstant.Scene scene) {
        // Dereferences enterParam, so a null argument throws NullPointerException; scene is not
        // read. Overrides must call super to keep userId in step.
        userId = enterParam.userId;
    }

    /**
     * 加入会议房间
     */
    public void enterRoom(RTCConstant.EnterMeetingParam enterParam) {
        // customerId defaults to an empty string in EnterMeetingParam, so leaving it unset gives
        // an empty userId rather than null.
        userId = enterParam.customerId;
    }


    /**
     * 退出房间
     */
    public abstract void exitRoom();

    /**
     * 解散房间
     */
    public abstract void dissolveRoom();

    /**
     * 打开/关闭摄像头采集以及发布码流.
     *
     * @param enable true：启用本地视频采集和预览；false：关闭本地视频采集和预览.
     */
    public abstract void enableLocalVideo(boolean enable);


    /**
     * 启用/关闭双流发布模式
     *
     * @param enable true：启用双流发布模式；false：关闭双流发布模式
     */
    public abstract void enableDualStreamMode(boolean enable);

    /**
     * 设置本地预览视频渲染窗口.
     *
     * @param localVideoView 本地视频的 View
     */
    public abstract void setLocalPreview(VideoCanvasView localVideoView);


    /**
     * 设置美颜本地预览窗口
     */
    public abstract void setBeautyLocalView(VideoCanvasView localVideoView);


    /**
     * 停止/继续发送本地视频流。
     *
     * @param mute true：暂停向网络发送本地视频流；false：继续向网络发送本地视频流。
     */
    public abstract void muteLocalVideo(boolean mute);


    /**
     * 切换摄像头.
     */
    public abstract void switchCamera();

    /**
     * 设置远端用户的视频流类型，大流，小流
     *
     * @param uid        用户id
     * @param streamType 流类型 大流:0 小流:1
     */
    public abstract void setRemoteVideoStreamType(String uid, int streamType);


    /**
     * 设置传入的UserId远端用户的视频渲染缩放模式<br/>
     *
     * @param uid        用户id
     * @param renderMode 渲染模式 {@link RTCConstant#ERTC_VIDEO_RENDER_MODE_FILL},
     *                   {@link RTCConstant#ERTC_VIDEO_RENDER_MODE_FIT}
     */
    public abstract void setRemoteRenderMode(String uid, int renderMode);

    /**
     * 根据uid设置不同的view
     *
     * @param uid       用户id
     * @param videoType 视频流类型
     * @param view      自定义VideoCanvasView
     */
    public abstract void setRemoteView(String uid, int videoType, VideoCanvasView view);

    /**
     * 启用/关闭麦克风采集.
     */
    public abstract void enableLocalAudio(boolean enabled);

    /**
     * 取消发送和启动发送本地音频流。
     */
    public abstract void muteLocalAudio(boolean enable);

    /**
     * 切换听筒和扬声器
     *
     * @param loudSpeaker true：使用扬声器播放; false：使用听筒播放
     */
    public abstract void setSpeakerPhoneOn(boolean loudSpeaker);

    /**
     * 启用音量提示
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * 发送自定义消息
     *
     * @param customerMsg 自定义消息.
     * @return 发送结果
     */
    public abstract int sendCustomMsg(String customerMsg);

    /**
     * 开始测速
     *
     * @param upBandwidth   上行带宽
     * @param downBandwidth 下行带宽
     * @param testInterval  测速时间
     */
    public abstract void startSpeedTest(int upBandwidth, int downBandwidth, int testInterval);

    /**
     * 停止测速
     */
    public abstract void stopSpeedTest();

    /**
     * 注册测速对外回调
     */
    public abstract void setSpeedTestListener(RTCSpeedTestListener callBack);

    /**
     * 设置网络状态更新回调的时间间隔.
     *
     * @param mQualityIntervals 上报时间间隔
     */
    public abstract void setQualityInterval(int mQualityIntervals);

    /**
     * 设置是否优先使用硬解
     *
     * @param enable true:优先硬解
     */
    public abstract void setHardDecodePriority(boolean enable);

    /**
     * 启用硬件回声消除
     *
     * @param enable true:启用硬件回声消除;false:禁用硬件回声消除
     */
    public abstract void enableHardAec(boolean enable);

    /**
     * 获取当前解码类型
     *
     * @param uid 用户id
     * @return 解码类型 {@link RTCConstant#ERTC_DECODE_ENGINE_HARD}, {@link RTCConstant#ERTC_DECODE_ENGINE_SOFT},
     * {@link RTCConstant#ERTC_DECODE_ENGINE_UNKNOWN}, {@link RTCConstant#ERTC_DECODE_ENGINE_FAIL}
     */
    public abstract int getDecodeEngine(String uid);


    /**
     * 设置外层 App 中 Activity 的传感器方向
     */
    public abstract void setSensorMode(int screenMode);

    /**
     * 设置显示区域
     */
    public abstract void setDisplayRegion(int left, int top, int right, int bottom);


    /**
     * 订阅远端流
     *
     * @param userId   用户id
     * @param streamId 流类型
     * @param subOrNot true:订阅 false:不订阅
     */
    public abstract void subScribe(String userId, int streamId, boolean subOrNot);

    /**
     * 订阅远端音频流
     *
     * @param userId 用户id
     * @param subOrNot true:订阅 false:不订阅
     */
    public abstract void subScribeAudio(String userId, boolean subOrNot);

    /**
     * 远端视频界面发生变化时调用
     *
     * @param remoteVideoView 远端用户视频View
     * @param userId          用户id
     */
    public abstract void setRemoteViewChanged(VideoCanvasView remoteVideoView, String userId);

    /**
     * 本地视频界面发生变化时调用
     *
     * @param localVideoView 本地用户视频View
     */
    public abstract void setLocalViewChanged(VideoCanvasView localVideoView);

    /**
     * 设置美颜参数
     *
     * @param whiteLevel  美白
     * @param smoothLevel 磨皮
     * @param ruddyLevel  红润
     */
    public abstract void setBeautyConfig(float whiteLevel, float smoothLevel, float ruddyLevel);

    /**
     * Subclass-defined switch for the beauty processing that setBeautyConfig and setBeautyFilter
     * parameterise. This class keeps no beauty state, so nothing here remembers the last setting.
     */
    public abstract void setBeautyEnable(boolean enable);

    /**
     * id and value go to the implementing engine unchecked; this class defines neither the valid
     * ids nor the range of value.
     */
    public abstract void setBeautyFilter(int id, float value);


    /**
     * 设置日志等级
     */
    public abstract void setLogLevelDebug(RTCConstant.BavLogLevel level);


    /**
     * 屏幕共享的view是否可缩放
     *
     * @param enable true:可缩放 false:不可缩放
     */
    public abstract void setShareViewScaleEnable(boolean enable);

    /**
     * 关闭或者开启房间内声音
     *
     * @param bEnable true：开启；false：静音
     */
    public abstract void enableRoomSound(boolean bEnable);

    /**
     * 强制关闭其他用户的屏幕共享
     */
    public abstract void forceCloseOtherScreenShare();


    /**
     * 设置摄像头采集画面回调.
     *
     * @param cameraTextureCallback 本地摄像头采集后回调给App的摄像头视频帧
     */
    public abstract void setCameraTextureCallback(RTCPreviewTextureCallBack cameraTextureCallback);


    /**
     * 设置是否自动订阅音频流.
     *
     * @param autoSubscribe 是否自动订阅
     */
    public abstract void autoSubscribeAudio(boolean autoSubscribe);


    /**
     * 启用/关闭音频数据回调<br/>
     *
     * @param isEnable 是否接收实时音频回调
     */
    public abstract void enableAudioDataCallback(boolean isEnable);

    /**
     * 当有设备接入或断开时调用这个方法
     */
    public abstract void updateRouterDevice();

    /**
     * 判断有无有线耳机
     *
     * @return true:插入 false：未插入
     */
    public abstract boolean isHeadphonesPlugged();

    /**
     * 判断蓝牙建立连接成功
     *
     * @return true:建立连接 false：未连接
     */
    public abstract boolean isBluetoothConnect();

    /**
     * 释放音频路由
     */
    public abstract void releaseAudioRouter();

    /**
     * 注册音频设备状态变化监听
     *
     * @param routerEventListener listener
     */
    public abstract void registerAudioDevicesStateEvent(EZRouterEvent routerEventListener);


    /**
     * 注销接口
     *
     * @param routerEventListener listener
     */
    public abstract void unregisterAudioDevicesStateEvent(EZRouterEvent routerEventListener);


    /**
     * Both counts reach the subclass as given; this class sets no defaults and rejects neither
     * zero nor negative values.
     */
    public abstract void setAudioRouterCheckParams(int checkTimes, int checkGap);


    /**
     * Exposes an android.media.AudioManager chosen by the subclass. How it relates to
     * switchRouter, isHeadphonesPlugged and isBluetoothConnect is left to the implementation too.
     */
    public abstract AudioManager getAudioManager();

    /**
     * 切换音频设备
     *
     * @param menu 音频设备类型
     */
    public abstract void switchRouter(EZAudioRouterMenu menu);

    /**
     * 是否使用自定义音频路由
     *
     * @param enable true：启用自定义音频路由；false：关闭自定义音频路由
     */
    public abstract void useCustomAudioRoute(boolean enable);
}
