/*
 * Gson target for the room details inside the conference info reply. Field names must match the
 * JSON keys because Gson maps by name, and @Keep stops the shrinker from renaming them.
 */
package com.ez.basertc.mode;

import androidx.annotation.Keep;

/**
 * The "conferenceInfos" object of the conference info reply: the room and the servers to join it.
 */
@Keep
public class EZRtcConferenceInfo {
    public String appId;
    public String strRoomId;
    public int internalRoomId;
    public String vtmIp;
    public int vtmPort;
    public String controlServerIp;
    public int controlServerPort;
    /**
     * Not in this object on the wire; EzRtcAPI copies it from the outer data.
     */
    public int clientId;
    public PublicKey publicKey;
    public String roomUUID;

    @Keep
    public static class PublicKey {
        public String key;
        public int version;
    }
}
