package com.ez.ezrtc.model

import com.google.gson.annotations.SerializedName

data class EZRtcSubscribeResultInfo(
        @SerializedName("subClientId")
        val subClientId: Int = 0,
        @SerializedName("streamType")
        val streamType: Int = 0,
        @SerializedName("code")
        val code: Int = 0
) {
    // Maps the subscribe stream type bit (1 big video, 2 audio, 4 small video, 8 screen)
    // to the user stream type (0 big video, 1 small video, 2 screen, 3 audio)
    val userStreamType: Int
        get() {
            // Only a single flag matches here.
            when (streamType) {
                1 -> {
                    return 0
                }
                4 -> {
                    return 1
                }
                8 -> {
                    return 2
                }
                2 -> {
                    return 3
                }
                else -> {
                }
            }
            // Combined or unknown values, for example 3, fall back to 0, the same as big video.
            return 0
        }
}
