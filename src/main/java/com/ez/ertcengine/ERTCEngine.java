package com.ez.ertcengine;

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
import com.ez.dclog.RTCStatsListener;
import com.ez.ertcengine.impl.ERTCEngineImpl;
import com.ez.network.BaseRTC;

/**
 * Public entry point; the only instance is an ERTCEngineImpl held in a static field, created by
 * init and released by destroyEngine.
 */
public abstract class ERTCEngine {
    private static ERTCEngine engineImpl;

    /**
     * Reads a compile-time constant, so it works before init.
     */
    public static String getSDKVersion() {
        return BuildConfig.SDKVersion;
    }

    /**
     * 销毁引擎，与初始化一一对应
     */
    public static synchronized void destroyEngine() {
        // Calling destroy with no engine, or calling it twice, does nothing.
        if (null != engineImpl) {
            ((ERTCEngineImpl) engineImpl).destroy();
            // Clearing the field lets a later init build a fresh engine; until then init keeps
            // returning null.
            engineImpl = null;
        }
    }

    /**
     * Shares the class lock with destroyEngine, so creation and teardown never interleave. Only
     * the first call after start, or after destroyEngine, returns an engine.
     */
    public static synchronized ERTCEngine init(RTCConstant.RTCEngineConfig config, OnInitListener listener) {
        if (null == engineImpl) {
            // The field is set before initInner runs, so a second init call returns null even if
            // this initialization reports an error, until destroyEngine is called.
            engineImpl = new ERTCEngineImpl();
            ((ERTCEngineImpl) engineImpl).initInner(config, listener);
            return engineImpl;
        }
        // A repeat call gets null, not the existing engine; callers must keep the instance from
        // the first call.
        return null;
    }

    /**
     * 刷新token
     *
     * @param accessToken
     */
    public static void refreshAccessToken(String accessToken){
        // Writes the token to the BaseRTC singleton, not to the engine, so it needs no prior init
        // and takes no lock.
        BaseRTC.getInstance().setAccessToken(accessToken);
    }

    /**
     * 设置日志的级别
     *
     * @param logLevel 日志信息级别，参考 {@link RTCConstant.BavLogLevel}
     */
    public abstract void setLogLevelDebug(RTCConstant.BavLogLevel logLevel);

    /**
     * 是否允许日志存入文件
     */
    public abstract void setDocLogEnable(boolean enable);

    /**
     * 设置是否输出视频流算法和 信令传输的日志 debug
     *
     * @param enabled 当true的时候开启日志开关
     */
    public abstract void setERTCDebugVideoLog(boolean enabled);

    /**
     * 设置是否输出音频流算法和 信令传输的日志 debug
     *
     * @param enabled 当true的时候开启日志开关
     */
    public abstract void setERTCDebugAudioLog(boolean enabled);

    /**
     * 设置事件回调
     *
     * @param listener 事件回调监听
     */
    public abstract void setRTCListener(RTCListener listener);

    public abstract void setRtcStatsListener(RTCStatsListener statsListener);

    /**
     * 进入房间:传递新的参数，用来快速进房
     *
     * @param param 进入房间必要的参数
     * @param scene 进入房间 会议场景 或者 单聊场景
     */
    public abstract void enterRoom(RTCConstant.EnterParam param, RTCConstant.Scene scene);

    /**
     * Meeting variant of enterRoom; unlike the other overload it takes no scene argument.
     */
    public abstract void enterRoom(RTCConstant.EnterMeetingParam param);

    /**
     * 退出房间,自己在房间
     */
    public abstract void exitRoom();

    /**
     * 解散房间，通知所有人解散房间
     */
    public abstract void dissolveRoom();

    /**
     * 设置本地视频编码参数（不含辅流）
     *
     * @param profile    视频采集和编码的参数 {@link RTCConstant.ERTCVideoEncParam}
     * @param needRewite true 需要重置内部缓存对象
     */
    public abstract void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam profile, boolean needRewite);

    /**
     * 设置本地视频编码参数（不含辅流）
     *
     * @param profile 视频采集和编码的参数 {@link RTCConstant.ERTCVideoEncParam}
     */
    public abstract void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam profile);

    /**
     * 设置双流模式小流编码参数（不含辅流）
     *
     * @param profile    视频采集和编码的参数
     * @param needRewite true 需要重置内部缓存对象
     */
    public abstract void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam profile, boolean needRewite);

    /**
     * 设置双流模式小流编码参数（不含辅流）
     *
     * @param profile 视频采集和编码的参数
     */
    public abstract void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam profile);


    /**
     * 设置屏幕共享view
     */
    public abstract void setScreenShareWindow(VideoCanvasView shareView);

    /**
     * 设置屏幕共享参数
     */
    public abstract void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam param);

    public abstract void initShareScreen(String roomid, OnApplyResultListener listener);

    /**
     * 申请录屏权限，在Activity中调用
     *
     * @param activity Activity
     * @param REDP_REQ requestCode
     */
    public abstract void requestShareScreenPermission(Activity activity, int REDP_REQ);

    /**
     * 调用MediaProjectionManager抓屏接口，在Activity的onActivityResult回调中调用此方法
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public abstract void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service);

    /**
     * 停止录屏
     */
    public abstract void stopScreenShare();

    /**
     * 开启/关闭本地视频画面渲染，对其他人可见
     *
     * @param enable ture 开启本地视频渲染
     *               false 关闭本地视频渲染
     */
    public abstract void enableLocalVideo(boolean enable);

    /**
     * 设置本地视频预览窗口
     */
    public abstract void setLocalView(VideoCanvasView view);

    /**
     * 设置本地视频预览窗口
     */
    public abstract void setBeautyLocalView(VideoCanvasView view);

    /**
     * 设置是否开启双流模式
     */
    public abstract void enableDualStreamMode(boolean enable);

    /**
     * 是否开启本地音频上传推流
     */
    public abstract void enableLocalAudio(boolean enable);

    /**
     * 切换摄像头（前置/后置）
     */
    public abstract void switchCamera();

    /**
     * 设置订阅的视频流大小类型 (从远端接收大流)
     *
     * @param userId         对端ID
     * @param streamEncParam 视频编码参数 {@link RTCConstant.StreamEncParam}
     */
    public abstract void setRemoteVideoStreamType(String userId, int streamEncParam);

    /**
     * 更新视频显示窗口时调用
     *
     * @param userId 对端id
     * @param mode   流模式
     */
    public abstract void setRemoteView(String userId, int mode, VideoCanvasView surfaceView);

    /**
     * 设置麦克风情况（扬声器 或者 耳机接听设置）
     */
    public abstract void setSpeakerPhoneOn(boolean set);

    /**
     * 设置音量信息上报的时间间隔
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * 发送自定义消息
     *
     * @param msg 需要发送的消息
     */
    public abstract int sendCustomMsg(String msg);

    /**
     * 开始网络测试
     */
    public abstract void startSpeedTest(int upBandwidth, int downBandwidth, int testInterval);

    /**
     * 停止网络测试
     */
    public abstract void stopSpeedTest();

    /**
     * 设置网络测试回调
     */
    public abstract void setSpeedTestListener(RTCSpeedTestListener listener);

    /**
     * 设置qos上报间隔
     */
    public abstract void setQualityInterval(int qualityInterval);

    public abstract void setHardDecodePriority(boolean hardwareDecode);

    public abstract void enableHardAec(boolean enable);

    public abstract int getDecodeEngine(String userId);

    /**
     * 设置旋转
     */
    public abstract void setSensorMode(int mode);

    /**
     * 设置显示区域
     */
    public abstract void setDisplayRegion(int left, int top, int right, int bottom);

    /**
     * 取消、恢复订阅对端视频数据（主流和辅流）
     */
    public abstract void subScribe(String userId, int streamType, boolean subscribe);

    /**
     * 取消、恢复订阅对端音频数据
     */
    public abstract void subScribeAudio(String userId, boolean subscribe);

    /**
     * 多人音视频模式下切换画面主次大小
     *
     * @param primaryView      大画面view
     * @param userOfSecondView 小画面user
     */
    public abstract void setRemoteViewChanged(VideoCanvasView primaryView, String userOfSecondView);

    /**
     * 多人音视频模式下切换本地画面和大画面
     *
     * @param view 本地画面view
     */
    public abstract void setLocalViewChanged(VideoCanvasView view);

    /**
     * 屏幕共享占满屏幕
     */
    public abstract void setShareViewScaleEnable(boolean enable);

    /**
     * 打开关闭麦克风
     */
    public abstract void enableRoomSound(boolean enable);

    /**
     * 设置美颜等级
     *
     * @param smoothLevel 磨皮
     * @param whiteLevel  美白
     * @param ruddyLevel  红润 （0 - 1.0f之间）
     */
    public abstract void setBeautyConfig(float smoothLevel, float whiteLevel, float ruddyLevel);

    /**
     * 设置美颜开关
     */
    public abstract void setBeautyEnable(boolean enableBeauty);

    /**
     * 切换滤波效果
     *
     * @param filter 滤波类型
     * @param value  滤波强度（0 - 1.0f之间）
     */
    public abstract void setBeautyFilter(int filter, float value);

    /**
     * 强制停止其他人的屏幕共享
     */
    public abstract void forceCloseOtherScreenShare();

    /**
     * 外部美颜
     */
    public abstract void setCameraTextureCallback(RTCPreviewTextureCallBack cameraTextureCallback);

    /**
     * 获取信令配置参数
     */
    public abstract EZRtcAdapterStrategy getAdapterStrategy();

    /**
     * 获取联系人服务器配置参数
     *
     * @param callBack
     * @see RTCCallBack
     */
    @Deprecated
    public abstract void getERtcInfo(String roomId, String userId, RTCCallBack<EZRtcConferenceInfo> callBack);

    /**
     * 获取联系人服务器配置参数
     *
     * @param callBack
     * @see RTCCallBack
     */
    public abstract void getERtcInfo(String roomId,
                                     String userId,
                                     String accessToken,
                                     RTCCallBack<EZRtcConferenceInfo> callBack);

    /**
     * 更新当前连接的耳机设备信息(加入会议之前需调用)
     */
    public abstract void updateRouterDevice();

    /**
     * 当前设备是否为插线耳机
     */
    public abstract boolean isHeadphonesPlugged();

    /**
     * 当前设备是否耳机蓝牙设备
     */
    public abstract boolean isBluetoothConnect();

    /**
     * 释放音频路由相关资源
     */
    public abstract void releaseAudioRouter();

    /**
     * 设置音频设备监听
     */
    public abstract void registerAudioDevicesStateEvent(EZRouterEvent audioRouterListener);

    /**
     * Counterpart of registerAudioDevicesStateEvent; takes the same EZRouterEvent type.
     */
    public abstract void unregisterAudioDevicesStateEvent(EZRouterEvent audioRouterListener);

    /**
     * 设置音频设备检测时间
     */
    public abstract void setAudioRouterCheckParams(int checkInterval, int checkTimes);

    public abstract AudioManager getAudioManager();

    public abstract void switchRouter(EZAudioRouterMenu router);

    /**
     * 设置全员静音/解除全员静音；black:true(静音) false(解除静音)
     */
    public abstract void autoSubscribeAudio(boolean black);

    /**
     * 主动打开或者关闭音频回调
     */
    public abstract void enableAudioDataCallback(boolean enable);

    public abstract void useCustomAudioRoute(boolean enable);

    /**
     * Passed to init and handed on to initInner together with the config.
     */
    public interface OnInitListener {
        void onInitialization(ERTCEngine engine);

        void onError(int error);
    }
}
