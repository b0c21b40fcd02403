/*
 * Derives the encoder settings for the small stream from the big stream's resolution: listed
 * square sizes map to 120x120, listed 4:3 sizes to 160x120 and everything else to 160x90, with the
 * frame rate taken from ConstantKeys.videoFpsSmall.
 */
package com.ez.basertc.utils;

import androidx.annotation.NonNull;

import com.ez.basertc.ConstantKeys;
import com.ez.basertc.RTCConstant;

public class EncoderParamUtils {

    /**
     * 根据大流的分辨率获取推荐的小流
     */
    @NonNull
    public static RTCConstant.ERTCVideoEncParam getDefaultSmallVideoEncoderParam(RTCConstant.ERTCVideoResolution bigVideoResolution) {
        RTCConstant.ERTCVideoEncParam smallParam = new RTCConstant.ERTCVideoEncParam();
        // Switching on a null enum value throws NullPointerException, so the argument must be
        // non-null.
        switch (bigVideoResolution) {
            case ERTCVideoResolution_120_120:
            case ERTCVideoResolution_160_160:
            case ERTCVideoResolution_270_270:
            case ERTCVideoResolution_480_480:
                smallParam.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_120_120;
                break;
            case ERTCVideoResolution_160_120:
            case ERTCVideoResolution_240_180:
            case ERTCVideoResolution_280_210:
            case ERTCVideoResolution_320_240:
            case ERTCVideoResolution_400_300:
            case ERTCVideoResolution_480_360:
            case ERTCVideoResolution_640_480:
            case ERTCVideoResolution_960_720:
                smallParam.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_120;
                break;
            // Any constant not listed above, including one added to the enum later, falls here.
            default:
                smallParam.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_90;
                break;
        }
        smallParam.videoFps = ConstantKeys.videoFpsSmall;
        // Read after the resolution is chosen, so the bitrate follows the small size: a big
        // 640x480 picks 160x120 and that resolution's recommended bitrate.
        smallParam.videoBitrate = smallParam.videoResolution.getRecommendBitrate();
        return smallParam;
    }

}
