/*
 * Gson-filled settings for whether and where log reports go; absent keys leave enable false and
 * the strings null.
 */
package com.ez.basertc.mode;

import androidx.annotation.Keep;

/**
 * Log upload settings from the "dclogConfig" object of the conference info reply.
 */
@Keep
public class UploadParam {
    public boolean enable;
    /**
     * Upload interval as sent by the server.
     */
    public int interval;
    public String ip;
    public String isp;
    public String province;
    /**
     * Address the log reports are sent to.
     */
    public String address;
}
