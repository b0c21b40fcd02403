/*
 * Holder for one net line id; @Keep stops the field being renamed, which would change the JSON key
 * it is written under.
 */
package com.ez.ezrtc.model;

import androidx.annotation.Keep;

/**
 * The net line id, sent as JSON ({"lineId":n}) in the extensions of the join and speed-test
 * parameters.
 */
@Keep
public class NetLine {
    public int lineId;

    public NetLine(int lineId) {
        this.lineId = lineId;
    }
}
