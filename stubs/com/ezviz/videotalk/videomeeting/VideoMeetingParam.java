// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.videomeeting;

/** Parameters of entering a meeting. */
public class VideoMeetingParam {
    public String appId;
    public String userRoomId;
    public String password;
    public String customerId;
    public String stsServer;
    public String vcServer;
    public String adaptParas;
    public String debugAudioFilePath;
    public String debugVideoFilePath;
    public String szPublicKey;
    public String extensions;
    public int authType;
    public int roomId;
    public int stsPort;
    public int vcPort;
    public int clientId;
    public int iCltType;
    public int publicKeyVersion;

    public VideoMeetingParam() {
    }
}
