// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.jna;

import org.json.JSONException;
import org.json.JSONObject;

/** Result of a network speed test. quality follows ConstVideoMeeting.NetQuality's values. */
public class BavClientSpeedTestResult {
    public boolean success;
    public int quality;
    public int upLostRate;
    public int downLostRate;
    public int rtt;
    public int availableUpBandwidth;
    public int availableDownBandwidth;
    public int stsConnect;

    public BavClientSpeedTestResult() {
    }

    /** All fields as one JSON object, keyed by field name. */
    public String toJson() {
        try {
            return new JSONObject()
                    .put("success", success)
                    .put("quality", quality)
                    .put("upLostRate", upLostRate)
                    .put("downLostRate", downLostRate)
                    .put("rtt", rtt)
                    .put("availableUpBandwidth", availableUpBandwidth)
                    .put("availableDownBandwidth", availableDownBandwidth)
                    .put("stsConnect", stsConnect)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
