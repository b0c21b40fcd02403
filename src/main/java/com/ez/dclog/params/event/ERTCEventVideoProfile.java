/*
 * Records an encoder profile: codec and resolution as strings, bitrate and framerate as boxed
 * ints, each set through a setter that returns this. There are no getters; Gson reads the private
 * fields directly, so none are needed.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a video_profile event; bitrate in kbps.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventVideoProfile {

    private String codec;
    private String resolution;
    private Integer bitrate;
    private Integer framerate;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventVideoProfile getInstance() {
        return new ERTCEventVideoProfile();
    }

    public ERTCEventVideoProfile setCodec(String codec) {
        this.codec = codec;
        return this;
    }

    public ERTCEventVideoProfile setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public ERTCEventVideoProfile setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public ERTCEventVideoProfile setFramerate(int framerate) {
        this.framerate = framerate;
        return this;
    }
}
