/*
 * Collects the beauty settings of one event through chained setters, as in
 * getInstance().setSmoothnessLevel(0.5f).setFilterType(2). Each setter boxes its primitive into a
 * nullable field and returns this. The filled object is what gets serialised as an event entry's
 * rtcStats. A setter called twice keeps only the last value, and once a field is set it cannot go
 * back to null.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of an open_beauty or close_beauty event; levels and filter are set only when
 * enabling.
 * Fields left unset stay null, so a default Gson leaves them out.
 */
public class ERTCEventBeauty {

    private Float ruddynessLevel;
    private Float whitenessLevel;
    private Float smoothnessLevel;
    private Integer filterType;
    private Float filterValue;

    /**
     * A fresh object for each event.
     */
    public static ERTCEventBeauty getInstance() {
        return new ERTCEventBeauty();
    }

    public ERTCEventBeauty setRuddynessLevel(float ruddynessLevel) {
        this.ruddynessLevel = ruddynessLevel;
        return this;
    }

    public ERTCEventBeauty setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
        return this;
    }

    public ERTCEventBeauty setSmoothnessLevel(float smoothnessLevel) {
        this.smoothnessLevel = smoothnessLevel;
        return this;
    }

    public ERTCEventBeauty setFilterType(int filterType) {
        this.filterType = filterType;
        return this;
    }

    public ERTCEventBeauty setFilterValue(float filterValue) {
        this.filterValue = filterValue;
        return this;
    }
}
