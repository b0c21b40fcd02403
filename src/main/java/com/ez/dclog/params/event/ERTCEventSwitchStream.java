/*
 * Has the same two fields as the subscribe parameters, peer and media type, set through chained
 * setters. Each getInstance call gives a new object, so one event's values never carry into the
 * next.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a switch_stream event.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventSwitchStream {

    private Integer mediaType;
    private String peerID;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventSwitchStream getInstance() {
        return new ERTCEventSwitchStream();
    }

    public ERTCEventSwitchStream setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public ERTCEventSwitchStream setPeerID(String peerID) {
        this.peerID = peerID;
        return this;
    }
}
