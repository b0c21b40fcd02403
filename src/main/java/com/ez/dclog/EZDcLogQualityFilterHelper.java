/*
 * Decides, per stream, whether a detail statistics report reaches the listener. onDetailStatistics
 * builds a text key and asks shouldSubmit. shouldSubmit holds the object's lock, clears all stored
 * times when EZDcLogManager.sessionId has changed, and compares the elapsed nanoTime with the
 * interval, which it reads afresh on every call.
 */
package com.ez.dclog;

import com.ez.dclog.params.ERTCDetailStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Thins out detail statistics per stream. A stream is keyed by local or remote, audio or video,
 * and account id; its first report is handed on at once, then at most one report every
 * EZDcLogManager interval seconds (60 when unset), and the rest are dropped.
 */
public class EZDcLogQualityFilterHelper {

    private static final int DEFAULT_INTERVAL_SECONDS = 60;

    /**
     * Stream key to the System.nanoTime of the last report handed on.
     */
    private final Map<String, Long> lastSubmitTimes = new HashMap<>();

    /**
     * Session the times above belong to; a new session starts every stream afresh.
     */
    private String sessionId;

    public void onDetailStatistics(RtcStatisticSubmitListener listener, ERTCDetailStatistics stat,
                                   boolean isLocal, boolean isAu, String accountId) {
        // Nothing is recorded for a dropped null call, so the stream's next real report still
        // passes.
        if (listener == null || stat == null) {
            return;
        }
        if (shouldSubmit(streamKey(isLocal, isAu, accountId), System.nanoTime())) {
            // Called outside the lock, so a slow listener does not hold up other streams.
            listener.onDetailStatistics(stat);
        }
    }

    private synchronized boolean shouldSubmit(String key, long now) {
        String currentSession = EZDcLogManager.sessionId;
        // Objects.equals copes with a null session on either side; null followed by null keeps the
        // stored times.
        if (!Objects.equals(sessionId, currentSession)) {
            lastSubmitTimes.clear();
            sessionId = currentSession;
        }
        Long last = lastSubmitTimes.get(key);
        // With an interval of 30, a report at t passes; one at t+29 s is dropped without touching
        // the stored time; one at t+31 s passes and becomes the new base.
        if (last != null && now - last < TimeUnit.SECONDS.toNanos(intervalSeconds())) {
            return false;
        }
        lastSubmitTimes.put(key, now);
        return true;
    }

    private static int intervalSeconds() {
        int interval = EZDcLogManager.getInstance().interval;
        return interval > 0 ? interval : DEFAULT_INTERVAL_SECONDS;
    }

    private static String streamKey(boolean isLocal, boolean isAu, String accountId) {
        // A null accountId yields a key ending in "null" through string concatenation.
        return (isLocal ? "local" : "remote") + '/' + (isAu ? "audio" : "video") + '/' + accountId;
    }
}
