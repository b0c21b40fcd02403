/*
 * It holds no fields, so a default Gson writes an instance as the empty object {}.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a stop_screenshot event; it carries none.
 */
public class ERTCEventStopScreenshot {

    /**
     * A fresh object for each event.
     */
    public static ERTCEventStopScreenshot getInstance() {
        return new ERTCEventStopScreenshot();
    }
}
