/*
 * Translates a single engine stream bit into a statistics stream type. Values are matched exactly,
 * so a mix of bits such as 5 (big plus small) falls to the default case.
 */
package com.ez.ezrtc.utils;

import com.ez.basertc.RTCConstant;
import com.ez.ezrtc.model.EZRtcParam;

/**
 * Maps the media engine's stream bits to the stream types of the statistics.
 */
public class ERTCStreamTypeUtils {

    /**
     * @param engineStreamType 1 big video, 4 small video, 8 screen share
     * @return an {@link EZRtcParam.LogStreamType} value, or
     * {@link RTCConstant#ERTC_VIDEO_STREAM_TYPE_NULL} for any other value
     */
    public static int getStreamType(int engineStreamType) {
        switch (engineStreamType) {
            case 1:
                return EZRtcParam.LogStreamType.BIG.value;
            case 4:
                return EZRtcParam.LogStreamType.MIN.value;
            case 8:
                return EZRtcParam.LogStreamType.SHARE.value;
            default:
                // Also reached by 0, by negatives and by unlisted bits such as 2.
                return RTCConstant.ERTC_VIDEO_STREAM_TYPE_NULL;
        }
    }
}
