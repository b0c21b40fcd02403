/*
 * Gathers the value types and integer codes used around the RTC engine: settings and room-entry
 * holders with public mutable fields, video encoder settings backed by a resolution table, result
 * beans for speed tests and volume reports, and plain int constants for quality, exit reasons,
 * decoding, stream types and render modes. The classes hold no logic beyond field initialisers,
 * one constructor and getters, so any field not set there keeps Java's default of null, 0 or
 * false. Enums that carry numbers expose them through getters, kept apart from ordinal(), so
 * reordering enum entries does not change the numbers they report.
 */
package com.ez.basertc;

import android.content.Context;

import java.io.Serializable;

/**
 * rtc引擎相关常量类
 */
public class RTCConstant {

    /**
     * Only one scene exists, so any switch over Scene has a single case.
     */
    public enum Scene {
        VideoCall
    }

    /**
     * These are the settings handed to IEzrtcEngineInterface.init. The base keeps only init's
     * separate appId argument, so this appId field is never read there. logLevel starts at 2, and
     * audioCodeType stays null unless it is set.
     */
    public static class RTCEngineConfig {
        /**
         * 日志输出等级
         */
        public int logLevel = 2;
        /**
         * 音频编码
         */
        public ErtcAudioCodeType audioCodeType;
        /**
         * 日志输出路径
         */
        public String logPath;

        /**
         * Context
         */
        public Context context;
        /**
         * App id
         */
        public String appId;

    }

    /**
     * Every field is a String with no initialiser, so each stays null until the caller sets it.
     */
    public static class EnterParam implements Serializable {
        /**
         * 通话房间id
         */
        public String roomId;
        /**
         * 用户id
         */
        public String userId;
        /**
         * 用户token
         */
        public String token;
        /**
         * appId
         */
        public String appId;
    }


    /**
     * Unlike EnterParam, roomId here is an int and the user is identified by userRoomId, with
     * server addresses, ports and key material carried alongside.
     */
    public static class EnterMeetingParam implements Serializable {

        /**
         * App id
         */
        public String appId;

        /**
         * 通话房间id
         */
        public int roomId;

        /**
         * 用户id
         */
        public String userRoomId;

        /**
         * 会议房间密码
         */
        public String password;

        /**
         * 用户的customerId
         */
        public String customerId;

        /**
         * 会议房间服务器地址
         */
        public String vcServer;

        /**
         * 会议房间服务器端口
         */
        public int vcPort;

        /**
         * sts服务器地址
         */
        public String stsServer;

        /**
         * sts服务器端口
         */
        public int stsPort;

        /**
         * 持久化路径
         */
        public String debugFilePath;

        /**
         * 扩展字段
         */
        public String extensions;

        /**
         * 登录客户端类型，默认 Android = 3
         */
        public int iCltType;

        /**
         * BAV SDK鉴权方式
         */
        public byte authType;

        /**
         * BAV app公钥
         */
        public String szPublicKey;

        /**
         * 公钥版本号
         */
        public int publicKeyVersion;

        /**
         * 房间号UUID
         */
        public String roomUuid;

        /**
         * 服务端分配的客户端id
         */
        public int clientId;


        /**
         * Only the text fields listed here are set to empty strings; appId, userRoomId, vcServer,
         * stsServer and roomUuid stay null, and roomId, vcPort, stsPort, clientId and authType
         * stay 0, so those must be filled in before use.
         */
        public EnterMeetingParam() {
            password = "";
            customerId = "";

            debugFilePath = "";
            extensions = "";
            // The client type defaults to 3, which the field's own comment pairs with Android.
            iCltType = 3; // Android = 3
            szPublicKey = "";
            publicKeyVersion = 0;
        }
    }


    /**
     * A fresh instance asks for 640x480 at 15 fps, while videoBitrate is left at 0 because it has
     * no initialiser.
     */
    public static class ERTCVideoEncParam {
        /**
         * 视频编码分辨率
         */
        public ERTCVideoResolution videoResolution = ERTCVideoResolution.ERTCVideoResolution_640_480;

        /**
         * 编码器输出帧率
         */
        public int videoFps = 15;

        /**
         * 编码器输出码率
         */
        public int videoBitrate;

    }

    /**
     * Each entry lists width, height, a recommended bitrate in kbps and an index; indexes step by
     * 2 and each aspect-ratio group starts its own run at 1, 50 and 100, so the index alone tells
     * which group an entry belongs to.
     */
    public enum ERTCVideoResolution {
        // 1:1
        ERTCVideoResolution_120_120(120, 120, 80, 1),
        ERTCVideoResolution_160_160(160, 160, 100, 3),
        ERTCVideoResolution_270_270(270, 270, 200, 5),
        ERTCVideoResolution_480_480(480, 480, 350, 7),

        // 4:3
        ERTCVideoResolution_160_120(160, 120, 100, 50),
        ERTCVideoResolution_240_180(240, 180, 150, 52),
        ERTCVideoResolution_280_210(280, 210, 200, 54),
        ERTCVideoResolution_320_240(320, 240, 250, 56),
        ERTCVideoResolution_400_300(400, 300, 300, 58),
        ERTCVideoResolution_480_360(480, 360, 400, 60),
        ERTCVideoResolution_640_480(640, 480, 600, 62),
        ERTCVideoResolution_960_720(960, 720, 1000, 64),

        // 16:9
        ERTCVideoResolution_160_90(160, 90, 150, 100),
        ERTCVideoResolution_256_144(256, 144, 200, 102),
        ERTCVideoResolution_320_180(320, 180, 250, 104),
        ERTCVideoResolution_480_270(480, 270, 350, 106),
        ERTCVideoResolution_640_360(640, 360, 500, 108),
        ERTCVideoResolution_960_540(960, 540, 850, 110),
        ERTCVideoResolution_1280_720(1280, 720, 1200, 112),
        ERTCVideoResolution_1920_1080(1920, 1080, 2000, 114);

        private int width;
        private int height;
        // 推荐码率，单位bps（传入值为kbps，乘以1024）
        private int recommendBitrate;
        private int index;

        /**
         * The bitrate argument is scaled by 1024 on construction, so 640_480 stores 600 * 1024 =
         * 614400 and the largest entry, 2000, gives 2048000, well inside int range.
         */
        ERTCVideoResolution(int w, int h, int reBitrate, int i) {
            width = w;
            height = h;
            recommendBitrate = reBitrate * 1024;
            index = i;

        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Returns the already-scaled value, not the kbps figure written in the entry list.
         */
        public int getRecommendBitrate() {
            return recommendBitrate;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 测速结果bean
     */
    public static class SpeedTestResult {
        /**
         * STS 连接结果
         */
        public int stsConnect;

        /**
         * 测试结果
         * 成功: true，失败: false
         */
        public boolean success;

        /**
         * RTT 值
         */
        public int rtt;

        /**
         * 上行带宽
         */
        public int availableUpBandwidth;

        /**
         * 下行带宽
         */
        public int availableDownBandwidth;

        /**
         * 上行丢包率
         */
        public int upLostRate;

        /**
         * 下行丢包率
         */
        public int downLostRate;

        /**
         * 网络质量，见 {@link com.ez.basertc.RTCConstant#ERTC_QUALITY_GOOD } 等
         */
        public int quality;
    }

    /**
     * 音量小结构
     */
    public static class AudioVolumeInfo {

        /**
         * The only way to build an instance sets both fields together; both stay public and can
         * still be changed afterwards.
         */
        public AudioVolumeInfo(String vUserId, int vVolume) {
            userId = vUserId;
            volume = vVolume;
        }

        /**
         * userid
         */
        public String userId;

        /**
         * 音量等级
         */
        public int volume;
    }

    /**
     * 鉴权方式
     */
    public static final int ERTC_AUTH_TYPE_BAV_RESOURCE_TOKEN = 26;

    /**
     * 通话质量等级
     */
    public static final int ERTC_QUALITY_UNKNOWN = 0;           /**< 未知状态 */
    public static final int ERTC_QUALITY_EXCELLENT = 1;         /**< 优质 */
    public static final int ERTC_QUALITY_GOOD = 2;              /**< 良好 */
    public static final int ERTC_QUALITY_POOR = 3;              /**< 中等 */
    public static final int ERTC_QUALITY_BAD = 4;               /**< 很差 */
    public static final int ERTC_QUALITY_VBAD = 5;              /**< 极差 */
    /**
     * Codes 1 to 5 rise as quality gets worse, so ordered comparisons only make sense in that
     * span; 0, 6, 7 and 8 are states, not grades, and need equality checks.
     */
    public static final int ERTC_QUALITY_DOWN = 6;              /**< 网络断开连接 */
    public static final int ERTC_QUALITY_UNSUPPORTED = 7;       /**< 不支持该格式检测 */
    public static final int ERTC_QUALITY_DETECTING = 8;         /**< 正在探测 */

    /**
     * 用户离开房间原因
     */
    public static final int ERTC_EXIT_REASON_ACTIVE = 0;          /**< 用户主动调用离开房间 */
    /**
     * Exit reasons start at 0 for a voluntary leave, so a zero reason means the user chose to go.
     */
    public static final int ERTC_EXIT_REASON_BAN = 1;             /**< 被封禁导致离开房间 */
    public static final int ERTC_EXIT_REASON_DISSOLVE = 2;        /**< 被解散房间导致离开房间 */

    /**
     * 解码引擎类型
     */
    public static final int ERTC_DECODE_ENGINE_FAIL = -1;   // 解码失败
    /**
     * Failure is the only negative decode code, so a value below 0 is enough to detect it.
     */
    public static final int ERTC_DECODE_ENGINE_UNKNOWN = 0; // 未知
    public static final int ERTC_DECODE_ENGINE_SOFT = 1;     // 软解
    public static final int ERTC_DECODE_ENGINE_HARD = 2;     // 硬解

    /**
     * 视频流的类型
     */
    public static final int ERTC_VIDEO_STREAM_TYPE_NULL = -1;   /**< 无视频类型 */
    /**
     * The audio stream type 3 continues the same numbering as the video types, so one int can
     * carry any stream kind without clashing.
     */
    public static final int ERTC_VIDEO_STREAM_TYPE_BIG = 0; /**< 摄像头大流 */
    public static final int ERTC_VIDEO_STREAM_TYPE_SMALL = 1;/**< 摄像头小流 */
    public static final int ERTC_VIDEO_STREAM_TYPE_SHARE = 2;/**< 屏幕流 */
    public static final int ERTC_AUDIO_STREAM_TYPE = 3;/**<音频流 */

    /**
     * 视频显示模式
     */
    public static final int ERTC_VIDEO_RENDER_MODE_FILL = 0;   /**< 填充模式 */
    /**
     * Only two render modes exist, 0 to fill and 1 to fit.
     */
    public static final int ERTC_VIDEO_RENDER_MODE_FIT = 1;     /**< 适应模式 */


    //初始化日志等级
    public enum BavLogLevel {
        /**
         * Levels rise from 0 for off to 5 for the most detail; the default logLevel of 2 in
         * RTCEngineConfig equals WARN's value here.
         */
        BAV_LOG_LEVEL_OFF(0),
        BAV_LOG_LEVEL_ERROR(1),
        BAV_LOG_LEVEL_WARN(2),
        BAV_LOG_LEVEL_INFO(3),
        BAV_LOG_LEVEL_DEBUG(4),
        BAV_LOG_LEVEL_TRACE(5);

        private int value;

        BavLogLevel(int vValue) {
            value = vValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * RTCEngineConfig.audioCodeType is null unless set, so calling getValue on it needs a null
     * check first.
     */
    public enum ErtcAudioCodeType {
        AAC(0),
        OPUS(1);

        private int value;

        ErtcAudioCodeType(int vValue) {
            value = vValue;
        }

        public int getValue() {
            return value;
        }
    }
}
