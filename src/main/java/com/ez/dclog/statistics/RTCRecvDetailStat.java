/*
 * Adds the sender's user id to a detail report, so each receive report names its source.
 */
package com.ez.dclog.statistics;

import com.ez.dclog.params.ERTCDetailStatistics;

/**
 * Detail report of one stream received from a remote user.
 */
public class RTCRecvDetailStat extends ERTCDetailStatistics {
    public String remoteUserId; // 远端用户id
}
