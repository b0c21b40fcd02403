/*
 * Mirrors the close-device builder field for field:
 * getInstance().setDeviceType(1).setDeviceName(name) chains on one object. deviceType keeps
 * whatever int is passed, and a null passed to setDeviceName is stored as null.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of an open_device event; deviceType 1=camera 2=microphone 3=speaker.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventOpenDevice {

    private Integer deviceType;
    private String deviceName;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventOpenDevice getInstance() {
        return new ERTCEventOpenDevice();
    }

    public ERTCEventOpenDevice setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public ERTCEventOpenDevice setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
