/*
 * Defines the integer error codes reported by the RTC layer, grouped as offsets from ERR_BASE
 * (100000): general codes at 1000xx, room entry at 101xxx, devices at 102xxx and codecs at 1032xx.
 * A few service codes are literals outside those ranges. The class holds only constants, so the
 * numbers are the whole contract and changing one changes what every caller compares against.
 */
package com.ez.basertc;

/**
 * rtc回调错误类
 */
public class RTCError {

    /**
     * Success is 0, below every error range, so a nonzero value always signals an error.
     */
    public static final int ERR_OK = 0;

    // 通用错误码
    public static final int ERR_BASE = 100000;
    /**
     * General codes are ERR_BASE plus a small step, giving 100001 for unknown and 100002 for init
     * failure.
     */
    public static final int ERR_UNKNOWN = ERR_BASE + 1;
    public static final int ERR_INIT_FAILED = ERR_BASE + 2;
    /**
     * 功能不支持
     */
    public static final int ERR_NOT_SUPPORT = ERR_BASE + 3;
    /**
     * Equals 100004.
     */
    public static final int ERR_INVALID_ARGUMENT = ERR_BASE + 4;
    /**
     * Equals 100005.
     */
    public static final int ERR_REFUSED = ERR_BASE + 5;
    /**
     * 未初始化
     */
    public static final int ERR_NOT_INIT = ERR_BASE + 6;
    /**
     * Equals 100007, next to ERR_NOT_INIT at 100006 and ERR_NOT_IN_ROOM at 100008.
     */
    public static final int ERR_TIMEOUT = ERR_BASE + 7;
    /**
     * 不在房间内
     */
    public static final int ERR_NOT_IN_ROOM = ERR_BASE + 8;

    // 加入房间失败
    public static final int ERR_ROOM_BASE = ERR_BASE + 1000; // 101000
    /**
     * 房间入会失败
     */
    public static final int ERR_ROOM_ENTER_FAIL = ERR_ROOM_BASE + 1;
    /**
     * 入会参数非法
     */
    public static final int ERR_ROOM_INVALID_PARAMETER = ERR_ROOM_BASE + 2;
    /**
     * 非法 appid
     */
    public static final int ERR_ROOM_INVALID_APPID = ERR_ROOM_BASE + 3;
    /**
     * 非法房间
     */
    public static final int ERR_ROOM_INVALID_ROOM = ERR_ROOM_BASE + 4;
    /**
     * 非法用户
     */
    public static final int ERR_ROOM_INVALID_USERID = ERR_ROOM_BASE + 5;
    /**
     * 非法 token
     */
    public static final int ERR_ROOM_INVALID_TOKEN = ERR_ROOM_BASE + 6;
    /**
     * 房间入会超时
     */
    public static final int ERR_ROOM_ENTER_TIMEOUT = ERR_ROOM_BASE + 7;
    /**
     * 服务状态异常
     */
    public static final int ERR_ROOM_INVALID_SERVICE = ERR_ROOM_BASE + 8;
    /**
     * 用户已存在
     */
    public static final int ERR_ALREADY_IN_USE = ERR_ROOM_BASE + 9;
    /**
     * 房间密码错误
     */
    public static final int ERR_PASSWORD = ERR_ROOM_BASE + 10;
    /**
     * token过期
     */
    public static final int ERR_ROOM_TOKEN_EXPIRED = ERR_ROOM_BASE + 11;
    /**
     * 与业务服务器连接超时
     */
    public static final int ERR_ROOM_SERVICE_TIMEOUT = ERR_ROOM_BASE + 12;

    /**
     * 房间人员已满
     */
    public static final int ERR_ROOM_ID_FULL = ERR_ROOM_BASE + 20;

    // 离开房间失败
    public static final int ERR_ROOM_EXIT_FAIL = ERR_ROOM_BASE + 501;
    // 以下为鉴权错误码
    public static final int ERR_SERVICE_APPID_NOTEXIST = 210017;
    /**
     * The two authentication codes, 210017 and 210018, are fixed literals rather than offsets, so
     * moving ERR_BASE leaves them unchanged.
     */
    public static final int ERR_SERVICE_APPID_TOKEN_NOTMATCH = 210018;

    // 设备错误码
    public static final int ERR_DEVICE_BASE = ERR_BASE +  2000;
    /**
     * 设备权限错误
     */
    public static final int ERR_DEVICE_NO_PERMISSION	= ERR_DEVICE_BASE + 1;
    /**
     * 摄像头启动失败
     */
    public static final int ERR_CAMERA_START_FAIL = ERR_DEVICE_BASE + 2;
    /**
     * 摄像头忙
     */
    public static final int ERR_CAMERA_BUSY = ERR_DEVICE_BASE + 3;
    // 录屏授权停止
    public static final int ERR_SCREEN_RECORDER_PROJECTION_STOP = ERR_DEVICE_BASE + 301;

    /**
     * Although declared after the screen recorder code, this equals 102004 and continues the
     * camera run that ERR_CAMERA_BUSY ends at 102003.
     */
    public static final int ERR_CAMERA_SET_PARAM_FAIL = ERR_DEVICE_BASE + 4;

    // 音频错误码
    /**
     * 麦克风未知错误
     */
    public static final int ERR_MICROPHONE_UNKNOWN = ERR_DEVICE_BASE + 401;
    /**
     * 麦克风采集失败
     */
    public static final int ERR_MICROPHONE_CAPTURE_FAIL = ERR_DEVICE_BASE + 402;
    /**
     * 麦克风被占用
     */
    public static final int ERR_MICROPHONE_BUSY = ERR_DEVICE_BASE + 403; // 麦克风被占用
    /**
     * 麦克风启动失败
     */
    public static final int ERR_MICROPHONE_START_FAIL = ERR_DEVICE_BASE + 404; // 启动麦克风失败
    /**
     * 麦克风参数设置失败
     */
    public static final int ERR_MICROPHONE_SET_PARAM_FAIL = ERR_DEVICE_BASE + 405;
    /**
     * 麦克风关闭失败
     */
    public static final int ERR_MICROPHONE_STOP_FAIL = ERR_DEVICE_BASE + 406;
    /**
     * 扬声器启动失败
     */
    public static final int ERR_SPEAKER_START_FAIL = ERR_DEVICE_BASE + 801;
    /**
     * Speaker codes run from 102801 to 102804, starting 800 above the device base so they stay
     * apart from the microphone codes at 1024xx.
     */
    public static final int ERR_SPEAKER_SET_PARAM_FAIL = ERR_DEVICE_BASE + 802;
    public static final int ERR_SPEAKER_PLAY_FAIL = ERR_DEVICE_BASE + 803;
    public static final int ERR_SPEAKER_STOP_FAIL = ERR_DEVICE_BASE + 804;

    // 编解码器错误码
    public static final int ERR_ED_BASE = ERR_BASE + 3200;
    /**
     * 视频编码失败
     */
    public static final int ERR_VIDEO_ENCODE_FAIL = ERR_ED_BASE + 1;
    /**
     * 视频不支持的宽高
     */
    public static final int ERR_VIDEO_UNSUPPORT_RES = ERR_ED_BASE + 2;
    /**
     * 音频编码失败
     */
    public static final int ERR_AUDIO_ENCODE_FAIL = ERR_ED_BASE + 3;
    /**
     * Codec codes run from 103201 up, for example 103204 here.
     */
    public static final int ERR_AUDIO_UNSUPPORT_SMAPLERATE = ERR_ED_BASE + 4;
    /**
     * Equals 103205; the screen recorder stop literal just below, 103206, is the next number after
     * it.
     */
    public static final int ERR_MEDIA_LOAD_FAILED = ERR_ED_BASE + 5;
    /**
     * 录屏停止
     */
    public static final int ERR_SCREEN_RECORDER_STOP = 103206;

    // 服务端网络异常
    /**
     * 服务网关异常
     */
    public static final int ERR_SERVICE_BAD_GATEWAY = 200502;

}
