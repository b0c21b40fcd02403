package com.ez.basertc;

/**
 * Fixed values shared by the engine parts.
 */
public class ConstantKeys {
    /**
     * Frame rate of the small stream in dual-stream mode.
     */
    public static final int videoFpsSmall = 15;
}
