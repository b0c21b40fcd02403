/*
 * Raises the media engine's callbacks by hand and checks what the app's RTCListener receives, as
 * lines recorded by RecordingListener. setUp initializes the engine, enters call room 8101, waits
 * for success, takes the callback and only then raises bob's join, so every expected list starts
 * with onRemoteUserEnterRoom bob. received() cuts the log after the first onEnterRoomSuccess, so
 * each test sees only what it caused itself. tearDown destroys the engine.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCError;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ez.testsupport.EngineFixture;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.EZVideoMeetingCallBack;
import com.ezviz.videotalk.jna.BavClientAudioAvailable;
import com.ezviz.videotalk.jna.BavClientShareAvailable;
import com.ezviz.videotalk.jna.BavClientVideoAvailable;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 3 of issue 4: the media engine's room events reach the app's RTCListener. alice (client
 * 1001) is in room 8101; bob joins as client 2001.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEventsTest {
    private static final int BOB = 2001;
    /** A client id that belongs to nobody in the room. */
    private static final int NOBODY = 4321;

    private final EngineFixture fixture = new EngineFixture();
    private EZVideoMeetingCallBack events;

    @Before
    public void setUp() {
        fixture.init("app-1");
        fixture.enterCallRoom("8101", "alice");
        events = EngineFixture.engineEvents();
        EngineFixture.remoteJoins("bob", BOB);
    }

    @After
    public void tearDown() {
        fixture.release();
    }

    /** The events after the entry. */
    private List<String> received() {
        // The copy is taken under the list's own lock so an event added from another thread cannot
        // land mid-copy. If onEnterRoomSuccess were absent, indexOf would give -1 and the whole
        // log would be returned.
        synchronized (fixture.listener.events) {
            List<String> all = new ArrayList<>(fixture.listener.events);
            return all.subList(all.indexOf("onEnterRoomSuccess") + 1, all.size());
        }
    }

    /**
     * Each builder sets only two fields: the client id, which is always BOB, and the state under
     * test.
     */
    private static BavClientVideoAvailable video(int state) {
        BavClientVideoAvailable v = new BavClientVideoAvailable();
        v.m_uClientId = BOB;
        v.m_sAvailable = state;
        return v;
    }

    private static BavClientAudioAvailable audio(int state) {
        BavClientAudioAvailable a = new BavClientAudioAvailable();
        a.m_uClientId = BOB;
        a.m_sAvailable = state;
        return a;
    }

    private static BavClientShareAvailable share(int state) {
        BavClientShareAvailable s = new BavClientShareAvailable();
        s.m_uClientId = BOB;
        s.m_sAvailable = state;
        return s;
    }

    @Test
    public void remoteUserEventsReachTheListener() throws InterruptedException {
        events.onFirstFrameDisplayed(640, 360, BOB);
        // A frame of no remote user (empty user id) is the local preview's.
        events.onFirstFrameDisplayed(320, 240, NOBODY);
        // Engine states 0, 1, 5 and any other value: (available, stream type).
        events.onClientVideoAvailable(video(0));
        // Traced in the expected list: the 0 above gives (false, -1), this 1 gives (true, 0), 5
        // gives (true, 1), and 3, an other value, gives (true, 0) again.
        events.onClientVideoAvailable(video(1));
        events.onClientVideoAvailable(video(5));
        events.onClientVideoAvailable(video(3));
        events.onClientAudioAvailable(audio(1));
        events.onClientAudioAvailable(audio(0));
        events.onShareStateChange(share(1));
        events.onShareStateChange(share(0));
        // These two qualities are expected as bob 2 5. The following call for NOBODY must leave no
        // line at all.
        events.onClientNetQuality(BOB, ConstVideoMeeting.NetQuality.BAV_QUALITY_GOOD,
                ConstVideoMeeting.NetQuality.BAV_QUALITY_VBAD);
        events.onClientNetQuality(NOBODY, ConstVideoMeeting.NetQuality.BAV_QUALITY_GOOD,
                ConstVideoMeeting.NetQuality.BAV_QUALITY_GOOD);
        byte[] message = "hello".getBytes(StandardCharsets.UTF_8);
        events.onRecvCustomMsg(BOB, message, message.length);
        // Only userNumber entries count; the local client is named, an unknown one dropped.
        events.onClientVolumeList(new int[]{BOB, 1001, NOBODY, BOB}, new byte[]{30, 40, 50, 60}, 3, 70);
        // From the volume list above: with userNumber 3 the fourth pair (BOB, 60) is ignored, 1001
        // is named alice and NOBODY's 50 is dropped. That gives bob=30,alice=40 with total 70.
        events.onForceStopShareScreen();

        // Frames without a gap of a second are not reported; then once per second at most.
        EZVideoMeeting.OnDisplayListener display = EngineFixture.meeting().getOnDisplayListener();
        // This first call alone is not reported. After the 1.1 s sleep the next call is reported,
        // and the call right after it falls in the same second, so exactly one
        // onDisplayLoadingState bob is expected. The sleep is real time and must stay above one
        // second.
        display.onDisplay(BOB, 100);
        Thread.sleep(1100);
        display.onDisplay(BOB, 100);
        display.onDisplay(BOB, 100);

        events.onQuitRoom(8101, BOB);

        assertEquals(Arrays.asList(
                "onRemoteUserEnterRoom bob",
                "onFirstRemoteVideoFrame bob 640 360",
                "onFirstLocalVideoFrame 320 240",
                "onUserVideoAvailable bob false -1",
                "onUserVideoAvailable bob true 0",
                "onUserVideoAvailable bob true 1",
                "onUserVideoAvailable bob true 0",
                "onUserAudioAvailable bob true",
                "onUserAudioAvailable bob false",
                "onShareStateChanged bob true",
                "onShareStateChanged bob false",
                "onNetworkQuality bob 2 5",
                "onRecvCustomMsg bob 5",
                "onVolumeEvaluation bob=30,alice=40, 70",
                "onForceStopShareScreen",
                "onDisplayLoadingState bob",
                "onRemoteUserLeaveRoom bob 0"), received());
        // Checks the message bytes themselves arrived, not just their count of 5; no later
        // callback in this test writes lastData.
        assertArrayEquals(message, fixture.listener.lastData);
    }

    @Test
    public void engineErrorsAreMappedAndZeroIsDropped() {
        events.onError(300012);
        events.onError(RTCError.ERR_CAMERA_START_FAIL);
        events.onError(0);
        events.onError(5);
        events.onError(12345);
        events.onError(60001);
        // Six codes go in and four reports come out, in order. 300012 becomes
        // ERR_ROOM_SERVICE_TIMEOUT, ERR_CAMERA_START_FAIL passes through unchanged, 0 gives
        // nothing, and the last two lines are ERR_UNKNOWN and ERR_ROOM_ENTER_FAIL.
        assertEquals(Arrays.asList(
                "onRemoteUserEnterRoom bob",
                "onError " + RTCError.ERR_ROOM_SERVICE_TIMEOUT,
                "onError " + RTCError.ERR_CAMERA_START_FAIL,
                "onError " + RTCError.ERR_UNKNOWN,
                "onError " + RTCError.ERR_ROOM_ENTER_FAIL), received());
    }

    @Test
    public void transparentMessagesAndPcmReachTheListener() {
        // One batch carries three messages. The type 4 one yields a single onSubscribeResult. The
        // two type 3 ones are gathered into one onUserSubscribePermission with two entries, and
        // client 1001 in it is named alice.
        events.onBavClientTransparent("["
                + "{\"type\":4,\"payload\":{\"subClientId\":2001,\"streamType\":4,\"code\":7}},"
                + "{\"type\":3,\"payload\":{\"subClientId\":2001,\"videoStream\":1,\"audioStream\":2,\"screenStream\":0}},"
                + "{\"type\":3,\"payload\":{\"subClientId\":1001,\"videoStream\":0,\"audioStream\":1,\"screenStream\":1}}]");

        // Audio data reporting is switched on before the PCM listener is fed. The expected line
        // onPCMData 4 16000 1 takes its rate and channel count from the earlier onAudioFormat
        // call.
        fixture.engine.enableAudioDataCallback(true);
        EZVideoMeeting.OnPCMListener pcm = EngineFixture.meeting().getOnPCMListener();
        pcm.onAudioFormat(16000, 1);
        byte[] data = {1, 2, 3, 4};
        pcm.onPCMCallback(data, data.length);

        assertEquals(Arrays.asList(
                "onRemoteUserEnterRoom bob",
                // small video (bit 4) is user stream type 1; all permissions come in one call
                "onSubscribeResult bob 1 7",
                "onUserSubscribePermission 2",
                "onPCMData 4 16000 1"), received());
        List<EZRtcSubscribePermission> permissions = fixture.listener.permissions;
        assertEquals("bob", permissions.get(0).getUserId());
        assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(permissions.get(0).getVideoStream(),
                permissions.get(0).getAudioStream(), permissions.get(0).getScreenStream()));
        assertEquals("alice", permissions.get(1).getUserId());
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(permissions.get(1).getVideoStream(),
                permissions.get(1).getAudioStream(), permissions.get(1).getScreenStream()));
        assertArrayEquals(data, fixture.listener.lastData);
    }

    @Test
    public void movedOutForReasonOneOrTwoOnlyAndMayEnterAgain() {
        // Per the expected list, the normal reason yields no onExitRoom, while kicked out and
        // dissolved yield reasons 1 and 2.
        events.onMoveOut(ConstVideoMeeting.MoveRoomReason.BAV_MOVE_ROOM_NORMAL);
        events.onMoveOut(ConstVideoMeeting.MoveRoomReason.BAV_MOVE_ROOM_KICKED_OUT);
        events.onMoveOut(ConstVideoMeeting.MoveRoomReason.BAV_MOVE_ROOM_DISSOLVED);
        assertEquals(Arrays.asList("onRemoteUserEnterRoom bob", "onExitRoom 1", "onExitRoom 2"), received());

        RTCConstant.EnterParam param = new RTCConstant.EnterParam();
        param.roomId = "8101";
        param.userId = "alice";
        fixture.engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        // received() starts after the first success, so only a second onEnterRoomSuccess from this
        // new entry can end the wait.
        EngineFixture.waitUntil(() -> received().contains("onEnterRoomSuccess"));
    }
}
