// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Audio availability of one client: its client id and the engine's availability value. */
public class BavClientAudioAvailable {
    public int m_uClientId;
    public int m_sAvailable;

    public BavClientAudioAvailable() {
    }
}
