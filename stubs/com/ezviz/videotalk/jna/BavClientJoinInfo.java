// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** A client that joined the room: its zero-padded custom id and its client id. */
public class BavClientJoinInfo {
    public byte[] m_sCustomId;
    public int m_uClientId;

    public BavClientJoinInfo() {
    }
}
