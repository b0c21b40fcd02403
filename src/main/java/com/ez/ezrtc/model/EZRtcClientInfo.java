/*
 * Mutable holder for one video's width and height in pixels.
 */
package com.ez.ezrtc.model;

/**
 * Video size of a remote user or of the screen share, from its first frame.
 */
public class EZRtcClientInfo {
    public int videoWidth;
    public int videoHeight;
}
