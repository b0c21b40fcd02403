/*
 * Holds one user's subscription choice: a user id plus three int values for the video, audio and
 * screen streams, all given to the constructor and each replaceable through its setter.
 */
package com.ez.basertc.mode;

import androidx.annotation.Keep;

@Keep
public class EZRtcSubscribePermission {
    private String userId;
    private int videoStream;
    private int audioStream;
    private int screenStream;

    /**
     * No no-argument constructor exists, and the ints are stored as given with no range check.
     */
    public EZRtcSubscribePermission(String userId, int videoStream, int audioStream, int screenStream) {
        this.userId = userId;
        this.videoStream = videoStream;
        this.audioStream = audioStream;
        this.screenStream = screenStream;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVideoStream() {
        return videoStream;
    }

    public void setVideoStream(int videoStream) {
        this.videoStream = videoStream;
    }

    public int getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(int audioStream) {
        this.audioStream = audioStream;
    }

    public int getScreenStream() {
        return screenStream;
    }

    public void setScreenStream(int screenStream) {
        this.screenStream = screenStream;
    }
}
