/*
 * Translates the engine's NetQuality enum, member by member, into RTCConstant quality codes. Null
 * and any unlisted member both map to ERTC_QUALITY_UNKNOWN, so the result is always a defined
 * code.
 */
package com.ez.ezrtc.utils;

import com.ez.basertc.RTCConstant;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;

/**
 * Maps the media engine's network quality to the RTCConstant.ERTC_QUALITY_* codes.
 */
public class EZRtcNetworkQualityUtils {

    public static int getQuality(ConstVideoMeeting.NetQuality quality) {
        // Needed before the switch, because switching on a null enum throws NullPointerException.
        if (quality == null) {
            return RTCConstant.ERTC_QUALITY_UNKNOWN;
        }
        switch (quality) {
            case BAV_QUALITY_EXCELLENT:
                return RTCConstant.ERTC_QUALITY_EXCELLENT;
            case BAV_QUALITY_GOOD:
                return RTCConstant.ERTC_QUALITY_GOOD;
            case BAV_QUALITY_POOR:
                return RTCConstant.ERTC_QUALITY_POOR;
            case BAV_QUALITY_BAD:
                return RTCConstant.ERTC_QUALITY_BAD;
            case BAV_QUALITY_VBAD:
                return RTCConstant.ERTC_QUALITY_VBAD;
            case BAV_QUALITY_DOWN:
                return RTCConstant.ERTC_QUALITY_DOWN;
            case BAV_QUALITY_UNSUPPORTED:
                return RTCConstant.ERTC_QUALITY_UNSUPPORTED;
            case BAV_QUALITY_DETECTING:
                return RTCConstant.ERTC_QUALITY_DETECTING;
            // Catches any enum member that has no case here.
            default:
                return RTCConstant.ERTC_QUALITY_UNKNOWN;
        }
    }
}
