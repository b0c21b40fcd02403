/*
 * Tests of the ERTCEngine lifecycle and call-room flow, run under Robolectric on an EngineFixture
 * that starts the engine, records listener events, and exposes the media meeting object and the
 * requests its server received. Each test calls fixture.init first. It then drives enterRoom,
 * exitRoom, dissolveRoom or getERtcInfo and checks two things: what the server was asked (through
 * roomQueries) and what parameters reached the EZVideoMeeting. The engine is a single global
 * instance: a second init returns null while one lives, so tearDown must release it after every
 * test. Room entry answers asynchronously, so checks after it wait on listener events with
 * EngineFixture.waitUntil.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCError;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.standin.StandInServer;
import com.ez.testsupport.EngineFixture;
import com.ez.testsupport.RecordingListener;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.videomeeting.VideoMeetingParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1 and 2 of issue 4: init, destroy and init again; entering, leaving and dissolving rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRoomTest {
    /**
     * JUnit creates a new test instance per method, so each test gets its own fixture; only what
     * EngineFixture holds statically, such as its server and meeting, is shared across tests.
     */
    private final EngineFixture fixture = new EngineFixture();

    @After
    public void tearDown() {
        // Without this release the next test's init would meet a live engine and, as the first
        // test shows, get null back.
        fixture.release();
    }

    /**
     * Counts recorded events that equal the given text exactly. It streams under the list's
     * monitor, so writers that lock the same list cannot change it mid-count.
     */
    private int count(String event) {
        synchronized (fixture.listener.events) {
            return (int) fixture.listener.events.stream().filter(event::equals).count();
        }
    }

    /**
     * Keeps only the room-info requests from everything the server received. Earlier requests stay
     * in the list, so callers take its last entry as the query of the latest entry or info call.
     */
    private List<StandInServer.Received> roomQueries() {
        List<StandInServer.Received> out = new ArrayList<>();
        for (StandInServer.Received r : EngineFixture.server().requests()) {
            if ("/api/v3/ertc/info".equals(r.path)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Builds a config from the fixture's context and the given app id, for calling ERTCEngine.init
     * directly rather than through the fixture.
     */
    private RTCConstant.RTCEngineConfig config(String appId) {
        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = fixture.context;
        config.appId = appId;
        return config;
    }

    /**
     * The first engine comes from the fixture, and a second init while it lives returns null.
     * After destroyEngine releases the first meeting, init returns a different engine and reports
     * it once through onInitialization with no errors. That init also creates a new meeting
     * object.
     */
    @Test
    public void initGivesOneEngineUntilDestroyedThenAFreshOneThatWorks() {
        ERTCEngine first = fixture.init("app-1");
        assertTrue(fixture.initErrors.isEmpty());
        EZVideoMeeting firstMeeting = EngineFixture.meeting();

        List<ERTCEngine> ready = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        ERTCEngine.OnInitListener onInit = new ERTCEngine.OnInitListener() {
            @Override
            public void onInitialization(ERTCEngine engine) {
                ready.add(engine);
            }

            @Override
            public void onError(int error) {
                errors.add(error);
            }
        };
        assertNull("a second init gives null", ERTCEngine.init(config("app-1"), onInit));

        ERTCEngine.destroyEngine();
        assertTrue("destroy releases the media engine", firstMeeting.isReleased());

        ERTCEngine second = ERTCEngine.init(config("app-1"), onInit);
        assertNotNull(second);
        assertNotSame(first, second);
        assertEquals(Arrays.asList(second), ready);
        assertTrue(errors.isEmpty());
        assertNotSame(firstMeeting, EngineFixture.meeting());

        // The new engine is wired through: its own executor and listener carry a room entry.
        fixture.engine = second;
        // fixture.engine was switched to the second engine just before, so enterCallRoom drives
        // it. The recorder is set on it explicitly for the entry to be seen.
        second.setRTCListener(fixture.listener);
        fixture.enterCallRoom("8000", "alice");
        assertTrue(EngineFixture.meeting().isInMeeting());

        // The SDK version is read from BuildConfig and must not be empty.
        assertEquals(BuildConfig.SDKVersion, ERTCEngine.getSDKVersion());
        assertFalse(ERTCEngine.getSDKVersion().isEmpty());
    }

    /**
     * Entry sends appId, strRoomId and customId in the room query. The answer fills
     * VideoMeetingParam with numeric roomId 8001, string userRoomId "8001", client id 1001, and
     * the local server's address and port as the STS server.
     */
    @Test
    public void callRoomIsEnteredFromServerInfoLeftAndDissolved() {
        fixture.init("app-1");
        EZVideoMeeting meeting = EngineFixture.meeting();
        fixture.enterCallRoom("8001", "alice");

        List<StandInServer.Received> queries = roomQueries();
        StandInServer.Received query = queries.get(queries.size() - 1);
        assertEquals("app-1", query.params.get("appId"));
        assertEquals("8001", query.params.get("strRoomId"));
        assertEquals("alice", query.params.get("customId"));

        VideoMeetingParam p = meeting.getMeetingParam();
        assertEquals(8001, p.roomId);
        assertEquals("8001", p.userRoomId);
        assertEquals("alice", p.customerId);
        assertEquals(1001, p.clientId);
        assertEquals("127.0.0.1", p.stsServer);
        assertEquals(EngineFixture.server().port(), p.stsPort);
        assertNotNull(p.szPublicKey);
        assertTrue(meeting.isInMeeting());

        // Audio and dual-stream mode are switched on first, so exitRoom can be seen to turn both
        // off along with the share.
        fixture.engine.enableLocalAudio(true);
        fixture.engine.enableDualStreamMode(true);
        fixture.engine.exitRoom();
        assertFalse(meeting.isInMeeting());
        assertFalse(meeting.isAudioStarted());
        assertFalse(meeting.isDualVideoStreamMode());
        assertTrue(meeting.isShareStopped());
        // A remote join after exit must not reach the recorder, because exitRoom drops the
        // listener it gave the meeting.
        EngineFixture.remoteJoins("bob", 2001);
        assertFalse("the listener is cleared on exit", fixture.listener.has("onRemoteUserEnterRoom bob"));

        // Entering again hands the kept listener on to the plug-in once more.
        RTCConstant.EnterParam again = new RTCConstant.EnterParam();
        again.roomId = "8001";
        again.userId = "alice";
        fixture.engine.enterRoom(again, RTCConstant.Scene.VideoCall);
        // The first success event came from enterCallRoom, so the count must reach 2; has() would
        // already be true.
        EngineFixture.waitUntil(() -> count("onEnterRoomSuccess") == 2);
        EngineFixture.remoteJoins("bob", 2001);
        assertTrue(fixture.listener.has("onRemoteUserEnterRoom bob"));

        // Audio is restarted so dissolveRoom can be seen to stop it. Dissolving also leaves the
        // meeting and requests statistics.
        fixture.engine.enableLocalAudio(true);
        assertTrue(meeting.isAudioStarted());
        fixture.engine.dissolveRoom();
        assertFalse(meeting.isInMeeting());
        assertTrue(meeting.isStatisticsRequested());
        assertFalse(meeting.isAudioStarted());
    }

    /**
     * With an empty app id, the query is refused and ERR_SERVICE_APPID_NOTEXIST is the only event,
     * with no meeting parameters set. Later an appId set on EnterParam overrides the engine's
     * empty one, both in the query and in the meeting parameters.
     */
    @Test
    public void serverRefusalsReachOnErrorAndParamAppIdWins() {
        fixture.init("");
        RecordingListener listener = fixture.listener;
        RTCConstant.EnterParam param = new RTCConstant.EnterParam();
        param.roomId = "8002";
        param.userId = "dave";
        fixture.engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        // After waiting for any event, exact list equality checks that the refusal produced a
        // single onError and nothing else.
        EngineFixture.waitUntil(() -> !listener.events.isEmpty());
        assertEquals(Arrays.asList("onError " + RTCError.ERR_SERVICE_APPID_NOTEXIST), listener.events);
        assertNull(EngineFixture.meeting().getMeetingParam());

        // A server code RTCError does not name becomes ERR_ROOM_ENTER_FAIL.
        param.appId = "app-9";
        // With a valid app id but a null room id, the server refuses with a code outside
        // RTCError's names.
        param.roomId = null;
        fixture.engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        // The first refusal's event is kept, so the new one sits at index 1.
        EngineFixture.waitUntil(() -> listener.events.size() == 2);
        assertEquals("onError " + RTCError.ERR_ROOM_ENTER_FAIL, listener.events.get(1));

        // The same param object is reused, so appId is still "app-9" for this successful entry.
        param.roomId = "8002";
        fixture.engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        EngineFixture.waitUntil(() -> listener.has("onEnterRoomSuccess"));
        List<StandInServer.Received> queries = roomQueries();
        assertEquals("app-9", queries.get(queries.size() - 1).params.get("appId"));
        assertEquals("app-9", EngineFixture.meeting().getMeetingParam().appId);
    }

    /**
     * getERtcInfo sends the engine's app id with the given room, user and token. It hands the
     * parsed EZRtcConferenceInfo to the callback, or null when the server refuses (here because
     * the room id is empty).
     */
    @Test
    public void conferenceInfoQueryCarriesTheEnginesAppIdAndTheGivenToken() {
        fixture.init("app-1");
        List<EZRtcConferenceInfo> infos = new ArrayList<>();
        // The callback may answer later, so the test polls the list's size rather than reading it
        // at once.
        fixture.engine.getERtcInfo("8010", "alice", "token-1", infos::add);
        EngineFixture.waitUntil(() -> infos.size() == 1);
        assertEquals("app-1", infos.get(0).appId);
        assertEquals("8010", infos.get(0).strRoomId);
        List<StandInServer.Received> queries = roomQueries();
        StandInServer.Received query = queries.get(queries.size() - 1);
        assertEquals("alice", query.params.get("customId"));
        assertEquals("token-1", query.params.get("accessToken"));
        // A refused query answers too, with null.
        fixture.engine.getERtcInfo("", "alice", "token-1", infos::add);
        EngineFixture.waitUntil(() -> infos.size() == 2);
        assertNull(infos.get(1));
    }

    /**
     * A meeting room takes its ids, server addresses and key straight from EnterMeetingParam, so
     * no room-info query is made. The query count taken before entry must be unchanged after it.
     */
    @Test
    public void meetingRoomIsEnteredWithTheGivenServers() {
        fixture.init("app-1");
        int queriesBefore = roomQueries().size();
        RTCConstant.EnterMeetingParam param = new RTCConstant.EnterMeetingParam();
        param.appId = "app-1";
        param.roomId = 4242;
        param.userRoomId = "m-4242";
        param.customerId = "carol";
        param.clientId = 1007;
        param.stsServer = "10.0.0.1";
        param.stsPort = 6000;
        param.vcServer = "10.0.0.2";
        param.vcPort = 6001;
        param.szPublicKey = "key";
        param.publicKeyVersion = 2;
        fixture.engine.enterRoom(param);
        EngineFixture.waitUntil(() -> fixture.listener.has("onEnterRoomSuccess"));

        VideoMeetingParam p = EngineFixture.meeting().getMeetingParam();
        assertEquals(4242, p.roomId);
        assertEquals("m-4242", p.userRoomId);
        assertEquals("carol", p.customerId);
        assertEquals(1007, p.clientId);
        assertEquals("10.0.0.1", p.stsServer);
        assertEquals(6000, p.stsPort);
        assertEquals("10.0.0.2", p.vcServer);
        assertEquals(6001, p.vcPort);
        assertEquals("key", p.szPublicKey);
        assertEquals(2, p.publicKeyVersion);
        // Client type 204 and a JSON-object adaptParas are not in the param, so the engine fills
        // them in itself.
        assertEquals(204, p.iCltType);
        assertTrue(p.adaptParas.startsWith("{"));
        assertEquals("no server query for a meeting room", queriesBefore, roomQueries().size());
    }
}
