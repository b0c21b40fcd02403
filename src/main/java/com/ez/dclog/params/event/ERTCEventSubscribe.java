/*
 * Names the remote peer and the media type of a subscription change. The same class serves
 * subscribe and unsubscribe, and nothing in it records which of the two happened.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a subscribe or unsubscribe event.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventSubscribe {

    private Integer mediaType;
    private String peerID;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventSubscribe getInstance() {
        return new ERTCEventSubscribe();
    }

    public ERTCEventSubscribe setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public ERTCEventSubscribe setPeerID(String peerID) {
        this.peerID = peerID;
        return this;
    }
}
