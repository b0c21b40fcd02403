/*
 * Gson target for the conference info reply, read through EZRtcInfoData's getters. Missing keys
 * leave ints at 0 and objects null.
 */
package com.ez.basertc.mode;

import androidx.annotation.Keep;

/**
 * The conference info reply; only its "data" object is kept.
 */
@Keep
public class EZRtcInfo {
    public EZRtcInfoData data;

    @Keep
    public static class EZRtcInfoData {
        /**
         * Reads 0 when absent, so unlike the boxed lineId a missing id cannot be told from an id
         * of zero.
         */
        public int clientId;
        /**
         * Null when the reply has no line id.
         */
        public Integer lineId;
        public EZRtcConferenceInfo conferenceInfos;
        /**
         * Null when the reply has no log upload settings.
         */
        public UploadParam dclogConfig;

        public int getClientId() {
            return clientId;
        }

        public Integer getLineId() {
            return lineId;
        }

        public EZRtcConferenceInfo getConferenceInfos() {
            return conferenceInfos;
        }
    }
}
