/*
 * Robolectric tests that drive the engine through EngineFixture, feed it hand-built engine
 * statistics and events, and read what the log pipeline posts to the local test server. Uploaded
 * batches accumulate across tests, so each test records the batch count first and inspects only
 * the batches after that index. The checks cover event-log fields and upload encoding, the
 * 50-entry upload threshold, throttled statistics for the app listener, main-statistics
 * arithmetic, the per-stream quality filter, the HTTP helper's form and gzip paths, and a timer
 * ordering case.
 */
package com.ez.dclog;

import static com.ez.testsupport.EngineFixture.engineEvents;
import static com.ez.testsupport.EngineFixture.server;
import static com.ez.testsupport.EngineFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;
import com.ez.standin.StandInServer;
import com.ez.testsupport.EngineFixture;
import com.ezviz.videotalk.jna.BavClientSBavLocalAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavLocalVideoStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.ezviz.videotalk.jna.BavClientSBavRemoteVideoStats;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Statistics for the app, the event log and the main statistics (issue 5). EZDcLogPresenter is a
 * process singleton, so the event-log job runs first (names sort the order): only then is the log
 * not yet set up when the app calls the engine before entering a room. The default statistics
 * interval is tested before another test sets one.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatisticsAndEventLogTest {
    /**
     * A fresh fixture per test. tearDown releases it, so no engine outlives its test.
     */
    private final EngineFixture fixture = new EngineFixture();
    /**
     * Tracks whether the test is still in a room, so tearDown exits only a room that is still
     * entered.
     */
    private boolean inRoom;

    @After
    public void tearDown() {
        if (inRoom) {
            fixture.engine.exitRoom();
        }
        // Restores the server's log interval, which some tests lower to 1 s.
        server().logInterval = 60;
        fixture.release();
    }

    @Test
    public void a_eventLogPostsRoomEventsFormEncodedAndExitPostsTheRest() {
        // Index of the first batch this test owns; batches from earlier tests stay in the server's
        // list.
        int from = server().logBatches().size();
        fixture.init("app-1");
        // Called before entering a room, while the event log has no session. The close_device
        // assertion below checks that it was not posted.
        fixture.engine.enableLocalVideo(false); // close_device before the log is set up: dropped
        waitUntil(() -> true);                  // runs the call, which the engine posts to the main Looper
        enter("8201");
        EngineFixture.remoteJoins("bob", 2001);
        fixture.engine.subScribe("bob", 0, true);
        fixture.engine.enableLocalAudio(true);
        exitAndAwaitUpload(from);

        List<JSONObject> events = newEntries(from).stream().filter(e -> e.has("eventType"))
                .collect(Collectors.toList());
        // Every event of one room must share the session of the first event.
        String session = events.get(0).optString("sessionId");
        for (JSONObject e : events) {
            assertEquals(e.toString(), session, e.optString("sessionId"));
            assertEquals(e.toString(), "alice", e.optString("userId"));
            assertFalse(e.toString(), e.optString("roomUuid").isEmpty());
        }
        List<String> types = events.stream().map(e -> e.optString("eventType")).collect(Collectors.toList());
        assertTrue(types.toString(), types.containsAll(Arrays.asList("join_room", "subscribe", "open_device")));
        assertEquals("the event's error code is logged", "0", events.get(types.indexOf("join_room")).optString("errorCode"));
        // Only one camera close_device may appear: the early one is dropped and exitRoom raises
        // the other.
        assertEquals("only exitRoom's close_device " + types, 1, events.stream()
                .filter(e -> e.optString("rtcStats").contains("camera") && "close_device".equals(e.optString("eventType")))
                .count());
        for (StandInServer.LogBatch b : newBatches(from)) {
            // Encoding depends only on batch size: ten entries or fewer post as a form, more post
            // as gzip.
            assertEquals("form up to ten entries, gzip above: " + b.entries.size(), b.entries.size() > 10, b.gzip);
        }
        assertTrue("a room this short posts form-encoded", newBatches(from).stream().anyMatch(b -> !b.gzip));
        assertTrue("quit_room, raised by exitRoom, is posted too: " + types, types.contains("quit_room"));
    }

    @Test
    public void b_fiftyCachedEntriesGoGzippedAndNoEntryIsLost() {
        int from = server().logBatches().size();
        fixture.init("app-1");
        enter("8206");
        EngineFixture.remoteJoins("bob", 2001);
        // The upload at i == 49 flushes the cache, and the remaining five subscribes go out with
        // the exit batch, so all 55 are counted.
        for (int i = 0; i < 55; i++) {
            fixture.engine.subScribe("bob", 0, true);
            if (i == 49) { // join_room and 49 subscribes are cached; the 50th subscribe uploads
                // Waiting here ensures the first batch is the threshold flush and is not merged
                // with the exit upload.
                waitUntil(() -> newBatches(from).size() == 1);
            }
        }
        exitAndAwaitUpload(from);

        List<StandInServer.LogBatch> batches = newBatches(from);
        // At least the 50-entry threshold, so the first batch is the cache flush.
        assertTrue("uploaded once 50 are cached", batches.get(0).entries.size() >= 50);
        for (StandInServer.LogBatch b : batches) {
            assertEquals("gzip above ten entries, form up to ten: " + b.entries.size(), b.entries.size() > 10, b.gzip);
        }
        // Checks that no subscribe is lost between the threshold upload and the exit upload.
        assertEquals("every subscribe is posted", 55, newEntries(from).stream()
                .filter(e -> "subscribe".equals(e.optString("eventType"))).count());
    }

    @Test
    public void c0_byDefaultAStreamReachesTheAppAtMostOnceInTwoSeconds() {
        // Synchronized because the listener runs on a thread other than the test's.
        List<Integer> got = Collections.synchronizedList(new ArrayList<>());
        fixture.init("app-1");
        // Only local audio is recorded. No setQualityInterval call comes before it, so the default
        // interval applies.
        fixture.engine.setRtcStatsListener(new RTCStatsListener() {
            @Override
            public void onLocalVideoStats(ERTCLocalVideoStats s) {
            }

            @Override
            public void onLocalAudioStats(ERTCLocalAudioStats s) {
                got.add(s.sentBitrate);
            }

            @Override
            public void onRemoteVideoStats(ERTCRemoteVideoStats s) {
            }

            @Override
            public void onRemoteAudioStats(ERTCRemoteAudioStats s) {
            }
        });
        enter("8204");
        // Five reports 50 ms apart span about 250 ms, well under the 2 s default, so only one
        // reaches the app.
        for (int kbps = 1; kbps <= 5; kbps++) {
            localAudio(kbps);
            long raised = System.currentTimeMillis();
            waitUntil(() -> System.currentTimeMillis() - raised >= 50);
        }
        // Waits for the first delivery; the other reports fall inside the same interval.
        waitUntil(() -> !got.isEmpty());
        assertEquals("five reports in 250 ms reach the app once: " + got, 1, got.size());
    }

    @Test
    public void c_appStatsReachListenerAtNextTickEachOnceInEveryRoom() {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Records the delivering thread of each callback, to check that delivery happens on the
        // tick and not on the raising thread.
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        int from = server().logBatches().size();
        fixture.init("app-1");
        fixture.engine.setRtcStatsListener(new RTCStatsListener() {
            @Override
            public void onLocalVideoStats(ERTCLocalVideoStats s) {
                threads.add(Thread.currentThread());
                // Only the first video entry is read: the big stream, raised with streamType 1.
                ERTCLocalVideoStats.VideoStat v = s.videoList.get(0);
                got.add("lv " + v.sentBitrate + " " + v.width + "x" + v.height + " loss" + s.packetLossRate);
            }

            @Override
            public void onLocalAudioStats(ERTCLocalAudioStats s) {
                threads.add(Thread.currentThread());
                got.add("la " + s.sentBitrate);
            }

            @Override
            public void onRemoteVideoStats(ERTCRemoteVideoStats s) {
                threads.add(Thread.currentThread());
                got.add("rv " + s.userId + " " + s.receivedBitrate + " " + s.width + "x" + s.height);
            }

            @Override
            public void onRemoteAudioStats(ERTCRemoteAudioStats s) {
                threads.add(Thread.currentThread());
                got.add("ra " + s.userId + " " + s.receivedBitrate);
            }
        });
        // 100 ms ticks keep the test short; the interval is set before entering the room.
        fixture.engine.setQualityInterval(100);
        enter("8202");
        EngineFixture.remoteJoins("bob", 2001);
        localVideo(500, 640, 480);
        localAudio(40);
        remoteVideo(2001, 300, 320, 240);
        remoteAudio(2001, 30);
        // Waits for one report of each of the four kinds.
        waitUntil(() -> got.size() >= 4);
        long all = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - all > 350); // three more ticks bring nothing

        List<String> sorted = new ArrayList<>(got);
        Collections.sort(sorted);
        // Sorted because the four listener calls may arrive in any order within a tick.
        assertEquals(Arrays.asList("la 40", "lv 500 640x480 loss3", "ra bob 30", "rv bob 300 320x240"), sorted);
        // The test thread raised the stats, so the listener must not have run on it.
        assertFalse("delivered on the tick, not while raised", threads.contains(Thread.currentThread()));
        exitAndAwaitUpload(from);

        // The next room gets the listener set once, and a new log session.
        int second = server().logBatches().size();
        // Re-entering reuses the listener and interval set before the first room.
        enter("8212");
        localAudio(50);
        waitUntil(() -> got.contains("la 50"));
        exitAndAwaitUpload(second);
        // Two join_room events with two distinct session ids: each room starts a new log session.
        assertEquals(2, newEntries(from).stream().filter(e -> "join_room".equals(e.optString("eventType")))
                .map(e -> e.optString("sessionId")).distinct().count());
    }

    @Test
    public void d_mainStatAddsUpAndIsReportedEachIntervalAndOnExit() {
        // A 1 s report interval, so at least two interval reports fit inside the wait.
        server().logInterval = 1;
        int from = server().logBatches().size();
        fixture.init("app-1");
        enter("8203");
        long entered = System.currentTimeMillis();
        EngineFixture.remoteJoins("bob", 2001);
        localVideo(500, 640, 480);
        localVideo(0, 640, 480);          // adds no bytes
        localAudio(40);
        localAudio(0);                    // dropped
        remoteVideo(2001, 300, 640, 480); // two reports inside one 2 s tick:
        remoteVideo(2001, 300, 640, 480); // 2 s of remote video, 2 s of SD
        // The remote video time is counted on a fixed 2 s tick; the report interval is 1 s.
        waitUntil(() -> System.currentTimeMillis() - entered > 2300);
        exitAndAwaitUpload(from);

        List<JSONObject> stats = newEntries(from).stream().filter(e -> e.has("systemName"))
                .collect(Collectors.toList());
        // Two interval reports plus the exit report at least; timing may add one more.
        assertTrue("two interval reports and the exit one: " + stats, stats.size() >= 3);
        JSONObject last = stats.get(stats.size() - 1);
        for (int i = 0; i < stats.size() - 1; i++) {
            JSONObject s = stats.get(i);
            assertEquals("an interval report is not an exit: " + s, 0, s.optInt("exitReason"));
            // endTime rises from report to report, so each report is a copy taken at its own time,
            // not one object posted repeatedly.
            assertTrue("each report as it was at its time: " + stats,
                    s.optLong("endTime") < stats.get(i + 1).optLong("endTime"));
        }
        assertEquals(1, last.optInt("exitReason"));
        // kbps times the 2 s period times 128 bytes per kbit: 500 * 2 * 128 = 128000; the zero
        // report adds nothing.
        assertEquals(500 * 2 * 128, last.optLong("sendVideoBytes"));
        // 40 * 2 * 128 = 10240; the zero-bitrate audio report adds nothing.
        assertEquals(40 * 2 * 128, last.optLong("sendAudioBytes"));
        // Two 640x480 reports inside one 2 s tick count as a single tick, that is 2 s of SD video.
        assertEquals(2, last.optLong("remoteSdVideoTime"));
        long seconds = (last.optLong("endTime") - last.optLong("beginTime")) / 1000;
        // Audio time is the rest of the room time: elapsed whole seconds minus the video seconds.
        assertEquals("elapsed seconds less the 2 s of video", seconds - 2, last.optLong("remoteAudioTime"));
    }

    @Test
    public void e_mainStatRules() {
        // Unit check of ERTCMainStat alone, with no engine and no timers.
        ERTCMainStat stat = new ERTCMainStat();
        stat.enter(3);
        stat.accuVideoByte(500);
        // A negative bitrate is ignored, like zero, since the total stays 500 * 2 * 128.
        stat.accuVideoByte(-7);
        stat.accuAudioByte(40);
        stat.accuAudioByte(0);
        assertEquals(128000, stat.sendVideoBytes);
        assertEquals(10240, stat.sendAudioBytes);

        // Bands by pixel count: up to 307200 is SD, up to 921600 (3 x 640x480) is HD, above that
        // is HHD. For example, 641x480 = 307680 is HD and 1281x720 = 922320 is HHD.
        stat.accuRemoteVideoTime(640, 480, 1);   // SD up to 640x480
        stat.accuRemoteVideoTime(641, 480, 2);   // HD above
        stat.accuRemoteVideoTime(1280, 720, 4);  // HD up to 3 x 640x480
        stat.accuRemoteVideoTime(1281, 720, 8);  // HHD above
        assertEquals(1, stat.remoteSdVideoTime);
        // HD sums the 2 s and 4 s entries.
        assertEquals(6, stat.remoteHdVideoTime);
        assertEquals(8, stat.remoteHhdVideoTime);

        // Backdates entry by 65.2 s, so exit sees 65 whole seconds.
        stat.beginTime = System.currentTimeMillis() - 65_200;
        for (int i = 0; i < 20; i++) {
            stat.accuRemoteVideoTime(); // 20 ticks of 2 s
        }
        // exit sets exitReason to 1 and computes audio time as elapsed whole seconds minus the
        // accumulated remote video time: 65 - 20 * 2 = 25.
        stat.exit();
        assertEquals(1, stat.exitReason);
        assertEquals("65 s in the room less 40 s of video", 25, stat.remoteAudioTime);
    }

    @Test
    public void f_qualityFilterPassesEachStreamsFirstReportThenOnePerInterval() {
        // A 1 s interval, so the filter's window ends within the test.
        server().logInterval = 1;
        int from = server().logBatches().size();
        fixture.init("app-1");
        enter("8205");
        EngineFixture.remoteJoins("bob", 2001);
        EngineFixture.remoteJoins("carol", 2002);
        long first = System.currentTimeMillis();
        // Each stream reports twice inside the first interval; only its first report passes.
        for (int i = 0; i < 2; i++) {
            localVideo(500, 640, 480);
            localAudio(40);
            remoteVideo(2001, 300, 640, 480);
            remoteAudio(2001, 30);
        }
        // carol's stream is new, so its first report passes even though the other streams' second
        // reports were filtered.
        remoteVideo(2002, 300, 640, 480);
        waitUntil(() -> System.currentTimeMillis() - first > 1200); // one interval later
        // One interval later local video passes once more and its second report is filtered, which
        // gives send video a count of 2.
        localVideo(500, 640, 480);
        localVideo(500, 640, 480);
        exitAndAwaitUpload(from);

        Map<String, Integer> perStream = new TreeMap<>();
        for (JSONObject e : newEntries(from)) {
            // Quality entries carry mediaType but no eventType, so event entries are excluded.
            if (e.has("mediaType") && !e.has("eventType")) {
                String key = (e.has("remoteUserId") ? "recv " + e.optString("remoteUserId") : "send")
                        + " " + (e.optInt("mediaType") == 1 ? "video" : "audio");
                perStream.merge(key, 1, Integer::sum);
            }
        }
        Map<String, Integer> expected = new TreeMap<>();
        expected.put("send video", 2);
        expected.put("send audio", 1);
        expected.put("recv bob video", 1);
        expected.put("recv bob audio", 1);
        expected.put("recv carol video", 1);
        assertEquals(expected, perStream);
    }

    @Test
    public void g_httpHelperSendsTenEntriesAsFormAndElevenAsGzip() {
        int from = server().logBatches().size();
        // Used on its own, without the engine, to test encoding and addressing.
        EZDcLogHttpHelper helper = new EZDcLogHttpHelper();
        // An address naming the single-entry endpoint is posted to the multi-entry one.
        helper.init(fixture.context, server().url() + "/statistics.do");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // The values contain +, &, = and %20, so any mistake in form encoding or decoding
            // would split or change them.
            entries.add("{\"n\":" + i + ",\"s\":\"a+b&c=d%20\"}");
        }
        // Ten entries is the form limit; all eleven are then sent gzipped.
        assertTrue(helper.submit(entries.subList(0, 10)));
        assertTrue(helper.submit(entries));

        List<StandInServer.LogBatch> batches = newBatches(from);
        assertEquals(2, batches.size());
        assertFalse(batches.get(0).gzip);
        assertEquals(10, batches.get(0).entries.size());
        // Entry 9's special characters survive form encoding unchanged.
        assertEquals("form values arrive as sent", "a+b&c=d%20", batches.get(0).entries.get(9).optString("s"));
        assertTrue(batches.get(1).gzip);
        // The eleventh entry is present, so gzip batches are not cut at ten.
        assertEquals(10, batches.get(1).entries.get(10).optInt("n", -1));
    }

    @Test
    public void h_remoteVideoBeforeTheMainStatExistsLeavesTheReportsRunning() {
        List<ERTCMainStat> got = Collections.synchronizedList(new ArrayList<>());
        // Drives the manager singleton directly, setting its fields to reproduce a tick that runs
        // before any main stat exists.
        EZDcLogManager manager = EZDcLogManager.getInstance();
        manager.setStatisticListener(new RtcStatisticSubmitListener() {
            @Override
            public void onMainStatistics(ERTCMainStat mainStat) {
                got.add(mainStat);
            }

            @Override
            public void onDetailStatistics(ERTCDetailStatistics detailStatistics) {
            }
        });
        manager.enable = true;
        manager.interval = 1;
        // No main stat exists, so the accumulation below has nothing to add to.
        manager.mainStat = null;
        manager.startMainStat();
        manager.accuRemoteVideoTime(); // taken by the 2 s tick, before there is a stat
        long started = System.currentTimeMillis();
        // Waits past one 2 s tick, so the tick runs while mainStat is still null.
        waitUntil(() -> System.currentTimeMillis() - started > 2300);
        // The stat created afterwards must still get reports, which shows the earlier tick did not
        // stop the timer.
        manager.newMainStat(3);
        waitUntil(() -> !got.isEmpty());
        // Stops the timers so the singleton does not keep reporting into later tests.
        manager.stopMainStat();
    }

    // ------------------------------------------------------------------ helpers

    private void enter(String room) {
        fixture.enterCallRoom(room, "alice");
        // Marks the room as entered, so tearDown exits it if an assertion fails first.
        inRoom = true;
    }

    /** Leaves the room and waits for the last upload, the one with the closed main stat. */
    private void exitAndAwaitUpload(int from) {
        fixture.engine.exitRoom();
        // Cleared before waiting, so a failed wait does not make tearDown exit a second time.
        inRoom = false;
        try {
            waitUntil(() -> newEntries(from).stream()
                    .anyMatch(e -> e.has("systemName") && e.optInt("exitReason") == 1));
        } catch (AssertionError e) {
            // Lists what was posted, as event types or main and detail stat labels, to show why
            // the wait failed.
            throw new AssertionError("no main stat with exitReason 1 posted after exitRoom; posted: "
                    + newEntries(from).stream().map(x -> x.optString("eventType", x.has("systemName")
                    ? "main stat exitReason " + x.optInt("exitReason") : "detail stat")).collect(Collectors.toList()));
        }
    }

    private static List<StandInServer.LogBatch> newBatches(int from) {
        List<StandInServer.LogBatch> all = server().logBatches();
        // Math.min turns a list shorter than from into an empty result instead of an exception.
        return all.subList(Math.min(from, all.size()), all.size());
    }

    private static List<JSONObject> newEntries(int from) {
        List<JSONObject> out = new ArrayList<>();
        for (StandInServer.LogBatch b : newBatches(from)) {
            // Flattened in posting order, so entries keep the order they were uploaded in.
            out.addAll(b.entries);
        }
        return out;
    }

    private static void localVideo(int kbps, int width, int height) {
        BavClientSBavLocalVideoStats s = new BavClientSBavLocalVideoStats();
        s.sentBitrate = kbps;
        s.streamType = 1; // big stream
        // Loss 3 appears as "loss3" in the listener test.
        s.packetLossRate = 3;
        // Width and height are passed beside the struct, not inside it.
        engineEvents().onLocalVideoStats(s, width, height);
    }

    private static void localAudio(int kbps) {
        BavClientSBavLocalAudioStats s = new BavClientSBavLocalAudioStats();
        s.sentBitrate = kbps;
        engineEvents().onLocalAudioStats(s);
    }

    private static void remoteVideo(int clientId, int kbps, int width, int height) {
        BavClientSBavRemoteVideoStats s = new BavClientSBavRemoteVideoStats();
        s.clientId = clientId;
        s.receivedBitrate = kbps;
        // The big stream, as for local video.
        s.streamType = 1;
        engineEvents().onRemoteVideoStats(s, width, height);
    }

    private static void remoteAudio(int clientId, int kbps) {
        BavClientSBavRemoteAudioStats s = new BavClientSBavRemoteAudioStats();
        s.clientId = clientId;
        s.receivedBitrate = kbps;
        engineEvents().onRemoteAudioStats(s);
    }
}
