// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

/** Network statistics of a meeting; the project reads none of its fields. */
public class BavClientStatistics {
    public BavClientStatistics() {
    }
}
