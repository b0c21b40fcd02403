/*
 * Plain holder pairing a pass-through message type code with a payload of any type.
 */
package com.ez.ezrtc.model;

/**
 * One entry of a pass-through message from the media engine; type is an
 * {@link EZRtcParam.TransparentType} value.
 */
public class EZRtcBavClientTransparent {
    public int type;
    public Object payload;
}
