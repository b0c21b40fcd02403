/*
 * Builds the parameters of a quality-check start: the up and down bitrates and the check time as
 * boxed Integers, plus an error code, each set by a chained setter that returns this. Because the
 * int setters box their argument, a 0 is written to the JSON as 0, while an uncalled setter leaves
 * its key out. A fresh instance per event keeps one check's values out of the next.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of a start_quality_check event; errorCode is set only on failure.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventStartQualityCheck {

    private Integer checkUpBitrate;
    private Integer checkDownBitrate;
    private Integer checkTime;
    private String errorCode;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventStartQualityCheck getInstance() {
        return new ERTCEventStartQualityCheck();
    }

    public ERTCEventStartQualityCheck setCheckUpBitrate(int checkUpBitrate) {
        this.checkUpBitrate = checkUpBitrate;
        return this;
    }

    public ERTCEventStartQualityCheck setCheckDownBitrate(int checkDownBitrate) {
        this.checkDownBitrate = checkDownBitrate;
        return this;
    }

    public ERTCEventStartQualityCheck setCheckTime(int checkTime) {
        this.checkTime = checkTime;
        return this;
    }

    public ERTCEventStartQualityCheck setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
