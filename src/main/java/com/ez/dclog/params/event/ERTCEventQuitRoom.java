/*
 * Carries only the room name and ID of a leave, set by chained setters that return this. Unlike
 * the join parameters, it holds no device facts and no error code.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a quit_room event.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventQuitRoom {

    private String roomName;
    private String roomID;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventQuitRoom getInstance() {
        return new ERTCEventQuitRoom();
    }

    public ERTCEventQuitRoom setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public ERTCEventQuitRoom setRoomID(String roomID) {
        this.roomID = roomID;
        return this;
    }
}
