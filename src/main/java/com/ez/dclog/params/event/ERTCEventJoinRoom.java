/*
 * Collects the room, user and device facts of one join attempt through setters that each store a
 * value and return this, as in
 * getInstance().setRoomName(name).setOsName(SystemUtils.getOSName()).setOsVersion(SystemUtils.getOSversion()).
 * Every field is a String, IDs and versions included, so values are kept exactly as passed. A
 * setter called twice keeps the last value.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a join_room event; errorCode is set only on failure.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventJoinRoom {

    private String roomName;
    private String roomID;
    private String userType;
    private String machineModel;
    private String platform;
    private String osName;
    private String osVersion;
    private String clientVersion;
    private String serialNumbers;
    private String errorCode;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventJoinRoom getInstance() {
        return new ERTCEventJoinRoom();
    }

    public ERTCEventJoinRoom setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public ERTCEventJoinRoom setRoomID(String roomID) {
        this.roomID = roomID;
        return this;
    }

    public ERTCEventJoinRoom setUserType(String userType) {
        this.userType = userType;
        return this;
    }

    public ERTCEventJoinRoom setMachineModel(String machineModel) {
        this.machineModel = machineModel;
        return this;
    }

    public ERTCEventJoinRoom setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public ERTCEventJoinRoom setOsName(String osName) {
        this.osName = osName;
        return this;
    }

    public ERTCEventJoinRoom setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public ERTCEventJoinRoom setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public ERTCEventJoinRoom setSerialNumbers(String serialNumbers) {
        this.serialNumbers = serialNumbers;
        return this;
    }

    /**
     * No other field records the outcome, so an absent errorCode in the JSON is what marks a
     * successful join.
     */
    public ERTCEventJoinRoom setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
