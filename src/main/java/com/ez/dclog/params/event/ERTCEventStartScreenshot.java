/*
 * Describes the video settings of a screen-capture start: codec and resolution as free strings,
 * bitrate and framerate as boxed ints. Each setter returns this for chaining, as in
 * getInstance().setCodec(c).setBitrate(1200).setFramerate(15). The fields match the video profile
 * event's in name and type.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a start_screenshot event; bitrate in kbps.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventStartScreenshot {

    private String codec;
    private String resolution;
    private Integer bitrate;
    private Integer framerate;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventStartScreenshot getInstance() {
        return new ERTCEventStartScreenshot();
    }

    public ERTCEventStartScreenshot setCodec(String codec) {
        this.codec = codec;
        return this;
    }

    public ERTCEventStartScreenshot setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public ERTCEventStartScreenshot setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public ERTCEventStartScreenshot setFramerate(int framerate) {
        this.framerate = framerate;
        return this;
    }
}
