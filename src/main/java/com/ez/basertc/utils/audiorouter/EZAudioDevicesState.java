/*
 * Names which wired or Bluetooth outputs are connected, including both at once.
 */
package com.ez.basertc.utils.audiorouter;

/**
 * Audio output devices that are present.
 */
public enum EZAudioDevicesState {
    UN_KNOW,
    NONE,
    HEADSET_PLUG,
    BLUETOOTH,
    BOTH_BLUETOOTH_HEADSET_PLUG,
    AUDIO_BECOMING_NOISY
}
