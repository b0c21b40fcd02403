/*
 * Four callbacks, one per direction and media kind, each taking a plain stats object. The remote
 * pair name their user through the object's userId field, and local video carries a list of sent
 * streams.
 */
package com.ez.dclog;

import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;

/**
 * Quality statistics for the app, raised by EZDcLogManager on its quality timer thread, at most
 * once per stream each tick.
 */
public interface RTCStatsListener {
    void onLocalVideoStats(ERTCLocalVideoStats localVideoStats);

    void onLocalAudioStats(ERTCLocalAudioStats localAudioStats);

    void onRemoteVideoStats(ERTCRemoteVideoStats remoteVideoStats);

    void onRemoteAudioStats(ERTCRemoteAudioStats remoteAudioStats);
}
