/*
 * Declares six void, no-argument callbacks that an implementer must all supply for audio routing
 * events.
 */
package com.ez.basertc.utils.audiorouter;

public interface EZRouterEvent {

    void onHeadSetPlug();

    void onBothHeadSetAndBluetooth();

    void onDevicesNone();

    void onBluetoothChangeError();

    void onBluetoothDevice();

    void onAudioBecomingNoisy();

}
