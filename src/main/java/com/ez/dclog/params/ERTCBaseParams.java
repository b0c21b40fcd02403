/*
 * Header shared by every uploaded log entry; ERTCDetailStatistics and ERTCEventDetail extend it.
 */
package com.ez.dclog.params;

/**
 * Fields common to every log entry; EZDcLogPresenter fills them on submit.
 */
public class ERTCBaseParams {
    public String appId; // 应用id
    public String hc; // 硬件码
    public String clnVer; // SDK版本
    public int clnType; // 客户端类型
}
