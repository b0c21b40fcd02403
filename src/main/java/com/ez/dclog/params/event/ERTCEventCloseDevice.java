/*
 * Builds close_device parameters by chaining: getInstance().setDeviceType(2).setDeviceName(name)
 * fills both fields on the same object. Any int is stored as given; nothing here limits deviceType
 * to the listed codes.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a close_device event; deviceType 1=camera 2=microphone 3=speaker.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventCloseDevice {

    private Integer deviceType;
    private String deviceName;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventCloseDevice getInstance() {
        return new ERTCEventCloseDevice();
    }

    public ERTCEventCloseDevice setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public ERTCEventCloseDevice setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
