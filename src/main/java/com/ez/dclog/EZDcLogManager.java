/*
 * Collects RTC call statistics and forwards them to two listeners on timers. newMainStat creates
 * the session-level ERTCMainStat that the setMainStatAccu* calls feed. startMainStat, only when
 * enable is set, runs a java.util.Timer with two tasks: one hands that stat to the
 * RtcStatisticSubmitListener every interval seconds, and a 2-second tick turns the videoFlag set
 * by accuRemoteVideoTime into accumulated remote video time. startQualityStats runs a second timer
 * that, every qualityInterval milliseconds, passes the latest local and remote stream stats held
 * in the public fields and maps to the RTCStatsListener and then discards them. Detail statistics
 * go through EZDcLogQualityFilterHelper instead.
 */
package com.ez.dclog;

import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打点日志启用管理
 *
 */
@SuppressWarnings("unused")
public class EZDcLogManager {
    public static String sessionId; // RTC本次会话ID(唯一标识)
    public static String userId; // 本地用户id，唯一标识
    public static String roomUuid; // 房间号UUID
    /**
     * Lazily created by getInstance on first call; every caller then shares this one instance and
     * its timers.
     */
    private static EZDcLogManager dcLogManager;
    private final EZDcLogQualityFilterHelper qualityFilterHelper = new EZDcLogQualityFilterHelper();
    /**
     * Null until newMainStat; every mainStat setter and both main-timer tasks do nothing with it
     * while null.
     */
    public ERTCMainStat mainStat;
    /**
     * Latest snapshots per local stream, written by callers and set back to null by the quality
     * timer after each delivery, so an unchanged slot is never sent twice.
     */
    public ERTCLocalVideoStats ertcLocalVideoStatsBig;
    public ERTCLocalVideoStats ertcLocalVideoStatsSmall;
    public ERTCLocalVideoStats ertcLocalVideoStatsShare;
    public ERTCLocalAudioStats ertcLocalAudioStats;
    /**
     * Keyed by remote user id, as the flush loop reads it; synchronizedMap guards single calls,
     * but iteration still needs the map's own lock, which the flush task takes.
     */
    public Map<String, ERTCRemoteVideoStats> ertcRemoteVideoStats = Collections.synchronizedMap(new HashMap<>());
    public Map<String, ERTCRemoteAudioStats> ertcRemoteAudioStats = Collections.synchronizedMap(new HashMap<>());

    /**
     * Main report period; startMainStat replaces any value of zero or below with 60.
     */
    public int interval; // 上报时间间隔，单位：秒
    /**
     * Gates startMainStat only; the quality timer and the listener forwards ignore it.
     */
    public boolean enable = false;
    /**
     * Copied into each ERTCMainStat when newMainStat creates it, so later changes reach only the
     * next stat.
     */
    public String ip = "";
    public String isp = "";
    public String province = "";
    /**
     * Milliseconds between quality deliveries; startQualityStats resets values of zero or below to
     * 2000.
     */
    protected int qualityInterval = 2 * 1000; //质量统计时间间隔
    private Timer timer;
    private TimerTask timerTaskMain;
    private TimerTask timerTaskVideo;

    private Timer statsTimer;
    private TimerTask timerTaskACStats;

    /**
     * Set by accuRemoteVideoTime and consumed by the 2-second video task, so several marks within
     * one tick count as one.
     */
    private boolean videoFlag;

    private RtcStatisticSubmitListener statisticSubmitListener;
    private RTCStatsListener rtcStatsListener;

    public static EZDcLogManager getInstance() {
        if (dcLogManager == null) {
            dcLogManager = new EZDcLogManager();
        }
        return dcLogManager;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setStatisticListener(RtcStatisticSubmitListener rtcStatisticListener) {
        this.statisticSubmitListener = rtcStatisticListener;
    }

    /**
     * Replaces any earlier stat; the main timer reads the field on each run, so the old stat is no
     * longer reported.
     */
    public void newMainStat(int supplier) {
        mainStat = new ERTCMainStat();
        mainStat.ip = ip;
        mainStat.isp = isp;
        mainStat.province = province;
        mainStat.enter(supplier);
    }

    public void mainStatExit() {
        if (mainStat != null) {
            mainStat.exit();
        }
    }

    public void setMainStatAccuVideoByte(int videoBitrate) {
        if (mainStat != null) {
            mainStat.accuVideoByte(videoBitrate);
        }
    }

    public void setMainStatAccuAudioByte(int audioBitrate) {
        if (mainStat != null) {
            mainStat.accuAudioByte(audioBitrate);
        }
    }

    public void setMainStatAccuRemoteVideoTime(int width, int height, int terminalTime) {
        if (mainStat != null) {
            mainStat.accuRemoteVideoTime(width, height, terminalTime);
        }
    }

    public void startMainStat() {
        if (enable) {

            if (interval <= 0) {
                interval = 60;
            }

            // Also cancels a running timer, so calling start twice leaves a single schedule.
            initTimerAndTask();

            // With interval 60 the first report comes at 60000 ms, not at start; the long multiply
            // keeps large second counts from overflowing int.
            timer.schedule(timerTaskMain, interval * 1000L, interval * 1000L);
            timer.schedule(timerTaskVideo, 2000, 2000);
        }
    }

    /**
     * Ends both main-timer tasks, then sends mainStat once more so the listener gets the final
     * totals even when the stop falls between periodic reports.
     */
    public void stopMainStat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Drops a video mark not yet consumed so it cannot be counted after a later restart.
        videoFlag = false;

        LogUtil.i("EZRTC", "stopMainStat");

        if (statisticSubmitListener != null && mainStat != null) {
            statisticSubmitListener.onMainStatistics(mainStat);
        }
    }

    /**
     * Dropped when no submit listener is set; otherwise the helper decides what reaches the
     * listener.
     */
    public void onDetailStatistics(ERTCDetailStatistics stat, boolean isLocal, boolean isAu, String accountId) {
        if (statisticSubmitListener != null) {
            qualityFilterHelper.onDetailStatistics(statisticSubmitListener, stat, isLocal, isAu, accountId);
        }
    }

    public void onMainStatistics(ERTCMainStat stat) {
        if (statisticSubmitListener != null) {
            statisticSubmitListener.onMainStatistics(stat);
        }
    }

    public void setQualityInterval(int qualityInterval) {
        this.qualityInterval = qualityInterval;
    }

    public void setRtcStatsListener(RTCStatsListener rtcStatsListener) {
        this.rtcStatsListener = rtcStatsListener;
    }

    public void onLocalVideoStats(ERTCLocalVideoStats localVideoStats) {
        if (rtcStatsListener != null) {
            rtcStatsListener.onLocalVideoStats(localVideoStats);
        }
    }

    public void onLocalAudioStats(ERTCLocalAudioStats localAudioStats) {
        if (rtcStatsListener != null) {
            rtcStatsListener.onLocalAudioStats(localAudioStats);
        }
    }

    public void onRemoteVideoStats(ERTCRemoteVideoStats remoteVideoStats) {
        if (rtcStatsListener != null) {
            rtcStatsListener.onRemoteVideoStats(remoteVideoStats);
        }
    }

    public void onRemoteAudioStats(ERTCRemoteAudioStats remoteAudioStats) {
        if (rtcStatsListener != null) {
            rtcStatsListener.onRemoteAudioStats(remoteAudioStats);
        }
    }

    /**
     * Only marks that remote video was seen; the count happens on the next 2-second tick, and only
     * while the main timer runs.
     */
    public void accuRemoteVideoTime() {
        this.videoFlag = true;
    }

    private void initTimerAndTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A cancelled Timer and an already scheduled TimerTask cannot be scheduled again, so both
        // are rebuilt on each start.
        timer = new Timer();

        timerTaskMain = new TimerTask() {
            @Override
            public void run() {
                if (mainStat != null) {
                    // Refreshes the end time before each report so the listener sees the duration
                    // up to this tick.
                    mainStat.updateEndTime();
                }

                if (statisticSubmitListener != null && mainStat != null) {
                    statisticSubmitListener.onMainStatistics(mainStat);
                }
            }
        };

        timerTaskVideo = new TimerTask() {
            @Override
            public void run() {
                if (videoFlag) {
                    // Before newMainStat there is no stat to count into; the flag is still used up.
                    if (mainStat != null) {
                        mainStat.accuRemoteVideoTime();
                    }
                    videoFlag = false;
                }
            }
        };
    }

    public void startQualityStats() {
        if (qualityInterval <= 0) {
            qualityInterval = 2 * 1000;
        }

        initStatsTimerAndTask();

        // First delivery comes one qualityInterval after the call, not immediately.
        statsTimer.schedule(timerTaskACStats, qualityInterval, qualityInterval);
    }

    public void stopQualityStats() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    public void stopUpLoad() {
        // Hands shutdown to EZDcLogPresenter, which merges entries queued during an upload and
        // sends what remains.
        EZDcLogPresenter.getInstance().upLoadLastAndClose();
    }

    private void initStatsTimerAndTask() {
        // As for the main timer, a repeated start must not leave two timers reporting at once.
        stopQualityStats();
        statsTimer = new Timer();

        timerTaskACStats = new TimerTask() {
            @Override
            public void run() {
                // With no listener set nothing is delivered or cleared; stored stats wait until a
                // listener exists or are overwritten by newer ones.
                if (rtcStatsListener != null) {

                    if (ertcLocalVideoStatsBig != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsBig);
                        ertcLocalVideoStatsBig = null;
                    }

                    if (ertcLocalVideoStatsSmall != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsSmall);
                        ertcLocalVideoStatsSmall = null;
                    }

                    if (ertcLocalVideoStatsShare != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsShare);
                        ertcLocalVideoStatsShare = null;
                    }

                    if (ertcLocalAudioStats != null) {
                        rtcStatsListener.onLocalAudioStats(ertcLocalAudioStats);
                        ertcLocalAudioStats = null;
                    }

                    // Holding the map's lock keeps producers' put calls out until the loop ends; a
                    // put mid-iteration would break the iterator.
                    synchronized (ertcRemoteVideoStats) {
                        if (ertcRemoteVideoStats != null) {
                            Iterator<String> iter = ertcRemoteVideoStats.keySet().iterator();

                            String remoteUserId;
                            ERTCRemoteVideoStats videoStats;

                            while (iter.hasNext()) {
                                remoteUserId = iter.next();
                                videoStats = ertcRemoteVideoStats.get(remoteUserId);
                                if (videoStats != null) {
                                    rtcStatsListener.onRemoteVideoStats(videoStats);
                                }
                                // Each entry is removed once handled, so the map is empty after
                                // every tick and a remote user who stops reporting is not sent
                                // again.
                                iter.remove();
                            }
                        }
                    }

                    // Same flush-and-remove pass as for remote video.
                    synchronized (ertcRemoteAudioStats) {
                        if (ertcRemoteAudioStats != null) {
                            Iterator<String> iter = ertcRemoteAudioStats.keySet().iterator();

                            String remoteUserId;
                            ERTCRemoteAudioStats audioStats;

                            while (iter.hasNext()) {
                                remoteUserId = iter.next();
                                audioStats = ertcRemoteAudioStats.get(remoteUserId);
                                if (audioStats != null) {
                                    rtcStatsListener.onRemoteAudioStats(audioStats);
                                }
                                iter.remove();
                            }
                        }
                    }
                }
            }
        };
    }
}
