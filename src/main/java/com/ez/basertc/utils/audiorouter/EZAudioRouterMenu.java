/*
 * Audio outputs a caller can pass to switchRouter.
 */
package com.ez.basertc.utils.audiorouter;

/**
 * Audio routes that can be chosen.
 */
public enum EZAudioRouterMenu {
    UN_KNOW,
    SPEAKER,
    HEADSET,
    BLUETOOTH
}
