/*
 * Data holder for the speed-test reply; @Keep preserves the field names so the JSON keys still
 * match them.
 */
package com.ez.ezrtc.model;

import androidx.annotation.Keep;

/**
 * The "speedTestInfo" object of the speed-test reply: the ticket and the server to test against.
 */
@Keep
public class EZRtcSpeedTestInfo {
    public String ticket;
    public String vtmIp;
    public int vtmPort;
}
