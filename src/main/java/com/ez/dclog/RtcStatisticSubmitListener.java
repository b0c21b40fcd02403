/*
 * Two callbacks that carry statistics toward upload: one for the room-wide main stat and one for a
 * single stream's detail report. ERTCEngineImpl implements both and passes each stat to
 * EZDcLogPresenter.submit.
 */
package com.ez.dclog;

import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;

/**
 * Receives the statistics EZDcLogManager wants submitted to the log: the main stat on each
 * interval and on stop, and the detail stats that pass EZDcLogQualityFilterHelper.
 */
public interface RtcStatisticSubmitListener {
    void onMainStatistics(ERTCMainStat mainStat);

    void onDetailStatistics(ERTCDetailStatistics detailStatistics);
}
