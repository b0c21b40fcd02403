/*
 * Collects per-call statistics for an RTC session, each @HttpParam field being reported under its
 * given name. enter() stamps the start time and supplier, periodic accu* calls add sent bytes and
 * remote video time, and exit() closes the window, marks a normal exit and derives the audio-only
 * time.
 */
package com.ez.dclog.params;

import com.ez.network.anotation.HttpParam;

public class ERTCMainStat extends ERTCBaseParams {
    /**
     * Seconds in one statistics period; each accu* call without size arguments counts one period.
     */
    public final static int ERTC_STATIC_PERIOD = 2;
    /**
     * Converts kbps to bytes per second: 1024 bits / 8 = 128.
     */
    public final static int ERTC_Kbps_TO_Bps = 128;
    @HttpParam(name = "systemName")
    public String systemName = "app_ertc_videoTalk_statistics";//系统标识，默认app_ertc_videoTalk_statistics
    @HttpParam(name = "roomId")
    public String roomId;//房间号（服务端分配ID，字符串）
    @HttpParam(name = "userId")
    public String userId;//用户ID
    @HttpParam(name = "beginTime")
    public long beginTime;//开始时间（UNIX时间戳）
    @HttpParam(name = "endTime")
    public long endTime;//结束时间（UNIX时间戳）
    @HttpParam(name = "ip")
    public String ip;//IP
    @HttpParam(name = "isp")
    public String isp;//运营商
    @HttpParam(name = "province")
    public String province;//省份
    @HttpParam(name = "sendAudioBytes")
    public long sendAudioBytes;//上传音频总字节数
    @HttpParam(name = "sendVideoBytes")
    public long sendVideoBytes;//上传视频总字节数
    @HttpParam(name = "remoteAudioTime")
    public long remoteAudioTime;//下载对端音频时长，单位：秒
    @HttpParam(name = "remoteSdVideoTime")
    public long remoteSdVideoTime;//下载对端流畅视频时长，单位：秒
    @HttpParam(name = "remoteHdVideoTime")
    public long remoteHdVideoTime;//下载对端高清视频时长，单位：秒
    @HttpParam(name = "remoteHhdVideoTime")
    public long remoteHhdVideoTime;//下载对端超清视频时长，单位：秒
    @HttpParam(name = "exitReason")
    public int exitReason;//1=正常退出
    @HttpParam(name = "supplier")
    public int supplier;//服务厂商
    @HttpParam(name = "sid")
    public String sid;//EZ RTC App创建信息 id
    @HttpParam(name = "netType")
    public int netType;//网络类型
    @HttpParam(name = "osVersion")
    public String osVersion;//系统版本
    @HttpParam(name = "devModel")
    public String devModel;//手机型号
    /**
     * Remote video seconds in whole periods, used only to subtract from total call time.
     */
    private long remoteVideoTime;

    public void enter(int supplier) {
        this.supplier = supplier;
        beginTime = System.currentTimeMillis();
        endTime = beginTime;
    }

    public void exit() {
        updateEndTime();
        exitReason = 1;
        // Runs after updateEndTime so audio time covers the whole session.
        calcRemoteAudioTime();
    }

    public void accuAudioByte(int kbps) {
        if (kbps > 0) {
            // One period's bytes, e.g. 500 kbps gives 500 * 2 * 128 = 128000; rates of zero or
            // below add nothing.
            sendAudioBytes += kbps * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
        }
    }

    public void accuVideoByte(int kbps) {
        if (kbps > 0) {
            sendVideoBytes += kbps * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
        }
    }

    public void accuRemoteVideoTime() {
        remoteVideoTime += ERTC_STATIC_PERIOD;
        updateEndTime();
        calcRemoteAudioTime();
    }

    /**
     * 按分辨率累计对端视频时长（流畅/高清/超清）
     */
    public void accuRemoteVideoTime(int width, int height, int terminalTime) {
        int size = width * height;
        // Pixel count picks the tier: above 921600 (three times 640x480), e.g. 1920x1080 =
        // 2073600, is super-HD; up to 307200 is smooth; between, e.g. 1280x720 = 921600, is HD.
        if (size > 640 * 480 * 3) {
            remoteHhdVideoTime += terminalTime;
        } else if (size <= 640 * 480) {
            remoteSdVideoTime += terminalTime;
        } else {
            remoteHdVideoTime += terminalTime;
        }
    }

    public void updateEndTime() {
        endTime = System.currentTimeMillis();
    }

    public void calcRemoteAudioTime() {
        // Elapsed milliseconds become whole seconds minus remote video seconds, e.g. 60500 ms with
        // 20 s video gives 60 - 20 = 40.
        remoteAudioTime = (int) (((endTime - beginTime) / 1000) - remoteVideoTime);
    }
}
