/*
 * Adds the app and system CPU load to the detail report of a stream being sent.
 */
package com.ez.dclog.statistics;

import com.ez.dclog.params.ERTCDetailStatistics;

/**
 * Detail report of one sent stream, with the CPU load at the time.
 */
public class RTCSendDetailStat extends ERTCDetailStatistics {
    public int appCpu; // 应用CPU占用
    public int systemCpu; // 系统CPU占用
}
