/*
 * Calls ERTCEngine methods after fixture.init and checks what reaches EngineFixture.meeting(), the
 * EZVideoMeeting the engine drives, plus the fixture's listener and server. Beauty tests read
 * BeautyParams back after each call. Speed-test tests wait on a recorder that collects results and
 * error codes from another thread. Adaptive-strategy tests feed JSON through the engine's
 * onBavGrayParam event, then check both the parsed strategy and the parameters pushed to the
 * meeting. The last test enters a room, adds a remote user, covers the pass-through calls, and
 * re-enters to check the debug dump paths.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.utils.AVFilesUtils;
import com.ez.testsupport.EngineFixture;
import com.ezviz.mediarecoder.configuration.AECParam;
import com.ezviz.mediarecoder.configuration.AGCParam;
import com.ezviz.mediarecoder.configuration.AudioConfiguration;
import com.ezviz.mediarecoder.video.effect.BeautyParams;
import com.ezviz.mediarecoder.video.effect.FilterType;
import com.ezviz.videotalk.EZGlobalSDK;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting;
import com.ezviz.videotalk.videomeeting.SpeedTestParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Beauty, the camera texture callback, the speed test, the adaptive audio strategy and the
 * calls that only hand on to the media engine, each from ERTCEngine.init.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineFeaturesTest {
    /**
     * Tolerance for the float levels, which are read back either unchanged or clamped to 0 or 1.
     */
    private static final float EPS = 1e-6f;
    private final EngineFixture fixture = new EngineFixture();

    @After
    public void tearDown() {
        fixture.release();
    }

    /**
     * Reads the meeting's current BeautyParams, so each call's full effect on all four fields is
     * checked together.
     */
    private static void assertBeauty(boolean enable, float smooth, float white, float ruddy) {
        BeautyParams beauty = EngineFixture.meeting().getBeautyParam();
        assertEquals("enable", enable, beauty.enable);
        assertEquals("smoothness", smooth, beauty.smoothnessIntensity, EPS);
        assertEquals("whiteness", white, beauty.whitenessIntensity, EPS);
        assertEquals("ruddiness", ruddy, beauty.ruddyIntensity, EPS);
    }

    // ------------------------------------------------------------------ beauty

    /** ERTCEngine.setBeautyConfig(smoothLevel, whiteLevel, ruddyLevel). */
    @Test
    public void beautyConfigEnableAndFilterReachTheEngine() {
        ERTCEngine engine = fixture.init("app-1");
        // A config on fresh state leaves beauty enabled with the exact levels given.
        engine.setBeautyConfig(0.8f, 0.2f, 0.5f);
        assertBeauty(true, 0.8f, 0.2f, 0.5f);

        // Turning beauty off keeps the stored levels.
        engine.setBeautyEnable(false);
        assertBeauty(false, 0.8f, 0.2f, 0.5f);

        // The filter is passed as FilterType's int value, and the meeting reports it back as the
        // enum with its intensity.
        engine.setBeautyFilter(FilterType.FILTER_WARM.getValue(), 0.7f);
        assertEquals(FilterType.FILTER_WARM, EngineFixture.meeting().getFilterType());
        assertEquals(0.7f, EngineFixture.meeting().getFilterIntensity(), EPS);
    }

    /**
     * Enabling before any config starts from zero; each level is clamped to [0, 1]; a config
     * keeps the switch as it is; an unknown filter type changes nothing.
     */
    @Test
    public void beautyLevelsAreClampedAndKeepTheSwitch() {
        ERTCEngine engine = fixture.init("app-1");
        // Enabling before any config gives all three levels 0.
        engine.setBeautyEnable(true);
        assertBeauty(true, 0f, 0f, 0f);

        // Clamping: 1.4 becomes 1, -0.2 becomes 0, and 0.5 stays.
        engine.setBeautyConfig(1.4f, -0.2f, 0.5f);
        assertBeauty(true, 1f, 0f, 0.5f);

        engine.setBeautyEnable(false);
        // -0.3 becomes 0, 1.2 becomes 1, and the earlier switch-off stays in force.
        engine.setBeautyConfig(-0.3f, 0.6f, 1.2f);
        assertBeauty(false, 0f, 0.6f, 1f);

        engine.setBeautyFilter(FilterType.FILTER_COOL.getValue(), 0.4f);
        // 99 is not a FilterType value, so the cool filter and its 0.4 intensity remain.
        engine.setBeautyFilter(99, 0.9f);
        assertEquals(FilterType.FILTER_COOL, EngineFixture.meeting().getFilterType());
        assertEquals(0.4f, EngineFixture.meeting().getFilterIntensity(), EPS);
    }

    @Test
    public void cameraTextureCallbackReturnsTheAppsTexture() {
        ERTCEngine engine = fixture.init("app-1");
        // The lambda adds 100, so texture 7 comes back as 107 through the meeting's callback,
        // proving the app's function is what runs.
        engine.setCameraTextureCallback(texture -> texture + 100);
        assertEquals(107, EngineFixture.meeting().getCameraTextureCallback().onPreviewTexture(7));

        // Passing null clears the callback on the meeting.
        engine.setCameraTextureCallback(null);
        assertNull(EngineFixture.meeting().getCameraTextureCallback());
    }

    // ------------------------------------------------------------------ speed test

    private static class SpeedTestRecorder implements RTCSpeedTestListener {
        /**
         * Synchronized because results and errors arrive off the test thread while waitUntil polls
         * them.
         */
        final List<RTCConstant.SpeedTestResult> results = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSpeedTestResult(RTCConstant.SpeedTestResult result) {
            results.add(result);
        }

        @Override
        public void onError(int errorCode) {
            errors.add(errorCode);
        }
    }

    @Test
    public void speedTestResultReachesTheListener() {
        ERTCEngine engine = fixture.init("app-1");
        SpeedTestRecorder recorder = new SpeedTestRecorder();
        engine.setSpeedTestListener(recorder);
        // Asks for 500 up, 800 down and interval 10; the result echoes 500 and 800 as available
        // bandwidth, with stsConnect 1 and excellent quality.
        engine.startSpeedTest(500, 800, 10);
        EngineFixture.waitUntil(() -> !recorder.results.isEmpty());

        RTCConstant.SpeedTestResult result = recorder.results.get(0);
        assertTrue(result.success);
        assertEquals(1, result.stsConnect);
        assertEquals(500, result.availableUpBandwidth);
        assertEquals(800, result.availableDownBandwidth);
        assertEquals(RTCConstant.ERTC_QUALITY_EXCELLENT, result.quality);
        assertTrue(recorder.errors.isEmpty());

        // The meeting was started with a ticket from the fixture's server (prefix st-1-), the
        // local server address and port, and the requested interval.
        SpeedTestParam param = EngineFixture.meeting().getSpeedTestParam();
        assertTrue("the server's ticket", param.ticket.startsWith("st-1-"));
        assertEquals("127.0.0.1", param.stsServer);
        assertEquals(EngineFixture.server().port(), param.stsPort);
        assertEquals(10, param.testInterval);
    }

    @Test
    public void speedTestServerErrorReachesOnError() {
        ERTCEngine engine = fixture.init("app-1");
        SpeedTestRecorder recorder = new SpeedTestRecorder();
        engine.setSpeedTestListener(recorder);
        // With line group 3 this test expects the fixture's server to answer with an error; the
        // finally block restores the outside group so later tests see the default.
        NetLineConfigUtils.setNetGroupLineId(fixture.context, 3);
        try {
            engine.startSpeedTest(500, 800, 10);
            EngineFixture.waitUntil(() -> !recorder.errors.isEmpty());
        } finally {
            NetLineConfigUtils.setNetGroupLineId(fixture.context, NetLineConfigUtils.LINE_GROUP_ID_OUTSIDE);
        }
        // Exactly one error code, no result, and no speed test handed to the meeting.
        assertEquals(Collections.singletonList(210001), recorder.errors);
        assertTrue(recorder.results.isEmpty());
        assertNull("no test is started", EngineFixture.meeting().getSpeedTestParam());
    }

    // ------------------------------------------------------------------ adaptive audio strategy

    private static final String AEC_SECTION = "\"AudioAec\":{\"IsSoft\":%d,\"SoftPram\":{\"D_LFREQ\":1,\"D_HFREQ\":2,"
            + "\"P_LFREQ\":3,\"P_HFREQ\":4,\"S_HFREQ\":5,\"S_LFREQ\":6,\"AECLEVEL\":7,\"ANRLEVE\":8,\"REFLEN\":9}}";
    /**
     * Filled with model then level.
     */
    private static final String ANR_SECTION = "\"AudioAnr\":{\"model\":%d,\"level\":%d}";
    /**
     * Only the gain level is filled; the other fields are 12 to 18 for tracing into AGCParam.
     */
    private static final String AGC_SECTION = "\"AudioAgc\":{\"IsSoft\":1,\"SoftPram\":{\"agc_gain_level\":%d,"
            + "\"agc_mode\":12,\"agc_noise_level\":13,\"agc_limit_flag\":14,\"agc_max_gain\":15,"
            + "\"agc_begin_first_flag\":16,\"agc_silence_level\":17,\"agc_speed_level\":18}}";

    /**
     * Wraps the sections in one AudioAptStrategy object and delivers it as an engine event;
     * callers assert right after, without waiting.
     */
    private static void grayParam(String... sections) {
        EngineFixture.engineEvents().onBavGrayParam("{\"AudioAptStrategy\":{" + String.join(",", sections) + "}}");
    }

    @Test
    public void adaptiveStrategyAppliesAecAnrAndAgc() {
        ERTCEngine engine = fixture.init("app-1");
        // IsSoft 0, ANR model 2 at level 4, and AGC gain 11 become aec on, anrParam.inout 2, level
        // 4, and an AGCParam led by 11.
        grayParam(String.format(AEC_SECTION, 0), String.format(ANR_SECTION, 2, 4), String.format(AGC_SECTION, 11));

        EZRtcAdapterStrategy.AudioAptStrategy strategy = engine.getAdapterStrategy().getAudioAptStrategy();
        assertEquals(Integer.valueOf(0), strategy.getAudioAec().getIsSoft());
        assertEquals(4, strategy.getAudioAnr().level);
        assertEquals(11, strategy.getAudioAgc().getSoftPram().agc_gain_level);

        EZVideoMeeting meeting = EngineFixture.meeting();
        AudioConfiguration audio = meeting.getAudioConfiguration();
        assertTrue("IsSoft 0 switches AEC on", audio.aec);
        assertEquals(2, audio.anrParam.inout);
        assertEquals(4, audio.anrParam.level);
        AECParam aec = meeting.getAECParam();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[]{aec.mDLFReq, aec.mDHFReq, aec.mPLFReq,
                aec.mPHFReq, aec.mSHFReq, aec.mSLFReq, aec.mAECLevel, aec.mANRLevel, aec.mRefLen});
        AGCParam agc = meeting.getAGCParam();
        assertArrayEquals(new int[]{11, 12, 13, 14, 15, 16, 17, 18}, new int[]{agc.agc_gain_level, agc.agc_mode,
                agc.agc_noise_level, agc.agc_limit_flag, agc.agc_max_gain, agc.agc_begin_first_flag,
                agc.agc_silence_level, agc.agc_speed_level});
    }

    /** Missing sections: no AEC means AEC off, no ANR means no noise reduction, no AGC leaves AGC. */
    @Test
    public void adaptiveStrategyWithoutSections() {
        ERTCEngine engine = fixture.init("app-1");
        EZVideoMeeting meeting = EngineFixture.meeting();
        // With only an AGC section: AEC stays off, anrParam and AECParam stay null, and the AGC
        // gain is 21.
        grayParam(String.format(AGC_SECTION, 21));
        assertFalse(meeting.getAudioConfiguration().aec);
        assertNull(meeting.getAudioConfiguration().anrParam);
        assertNull(meeting.getAECParam());
        assertEquals(21, meeting.getAGCParam().agc_gain_level);

        // A second report without AGC sets the strategy's AGC to null but leaves the meeting's
        // earlier AGCParam; IsSoft 1 keeps AEC off while the AEC parameters still arrive.
        grayParam(String.format(AEC_SECTION, 1), String.format(ANR_SECTION, 1, 2));
        assertNull(engine.getAdapterStrategy().getAudioAptStrategy().getAudioAgc());
        assertFalse("IsSoft 1 leaves AEC off", meeting.getAudioConfiguration().aec);
        assertEquals(2, meeting.getAudioConfiguration().anrParam.level);
        assertEquals(9, meeting.getAECParam().mRefLen);
        assertEquals("the earlier AGC stays", 21, meeting.getAGCParam().agc_gain_level);
    }

    /** enableHardAec replaces the AEC choice of the strategy and of entering a room. */
    @Test
    public void enableHardAecOverridesTheAecChoice() {
        ERTCEngine engine = fixture.init("app-1");
        // The app turns hard AEC off before a strategy whose IsSoft 0 would turn AEC on.
        engine.enableHardAec(false);
        grayParam(String.format(AEC_SECTION, 0), String.format(ANR_SECTION, 2, 4), String.format(AGC_SECTION, 1));
        assertFalse(EngineFixture.meeting().getAudioConfiguration().aec);
        // Room entry sets its own audio config (ANR level 3), but AEC still follows the app's
        // choice.
        fixture.enterCallRoom("8201", "alice");
        AudioConfiguration entered = EngineFixture.meeting().getAudioConfiguration();
        assertEquals("entering sets its own audio config", 3, entered.anrParam.level);
        assertFalse("entering asks for AEC, the app said no", entered.aec);

        // Turning hard AEC on wins over IsSoft 1, so the override works in both directions.
        engine.enableHardAec(true);
        grayParam(String.format(AEC_SECTION, 1), String.format(ANR_SECTION, 1, 3), String.format(AGC_SECTION, 1));
        assertTrue(EngineFixture.meeting().getAudioConfiguration().aec);
    }

    // ------------------------------------------------------------------ calls handed on

    @Test
    public void remainingCallsReachTheEngine() {
        ERTCEngine engine = fixture.init("app-1");
        // The dump flags are set before entry; the paths show up in the meeting parameters once
        // the room is joined.
        engine.setERTCDebugVideoLog(true);
        engine.setERTCDebugAudioLog(true);
        fixture.enterCallRoom("8301", "alice");
        EZVideoMeeting meeting = EngineFixture.meeting();
        assertEquals(AVFilesUtils.getAVVideoFilePath(fixture.context), meeting.getMeetingParam().debugVideoFilePath);
        assertEquals(AVFilesUtils.getAVAudioFilePath(fixture.context), meeting.getMeetingParam().debugAudioFilePath);
        // Remote user bob gets id 2002, which the name-based calls below must resolve to.
        EngineFixture.remoteJoins("bob", 2002);

        engine.setLogLevelDebug(RTCConstant.BavLogLevel.BAV_LOG_LEVEL_DEBUG);
        assertEquals(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_DEBUG, meeting.getBavLogLevel());
        // Flips the current static value, so the assertion proves a change whatever the starting
        // value.
        boolean hard = !EZVideoMeeting.isHardDecodePriority();
        engine.setHardDecodePriority(hard);
        assertEquals(hard, EZVideoMeeting.isHardDecodePriority());
        // Bob decodes with the soft engine; a name not in the room gives unknown.
        assertEquals(RTCConstant.ERTC_DECODE_ENGINE_SOFT, engine.getDecodeEngine("bob"));
        assertEquals("not in the room", RTCConstant.ERTC_DECODE_ENGINE_UNKNOWN, engine.getDecodeEngine("carol"));
        engine.setSensorMode(3);
        assertEquals(3, meeting.getSensorMode());
        engine.setDisplayRegion(10, 20, 30, 40);
        // The meeting records the region as two leading zeros followed by the four given values.
        assertArrayEquals(new int[]{0, 0, 10, 20, 30, 40}, meeting.getDisplayRegion());
        assertEquals(0, engine.sendCustomMsg("hello"));
        assertEquals(Collections.singletonList("hello"), meeting.getSentCustomMsgs());
        engine.enableAudioVolumeEvaluation(300);
        assertEquals(300, meeting.getVolumeEvaluationInterval());

        // Enabling installs a PCM listener; a format call then a 2-byte buffer yields one listener
        // event combining the length with 16000 and 1.
        engine.enableAudioDataCallback(true);
        meeting.getOnPCMListener().onAudioFormat(16000, 1);
        meeting.getOnPCMListener().onPCMCallback(new byte[]{1, 2}, 2);
        assertTrue(fixture.listener.has("onPCMData 2 16000 1"));
        // Disabling removes the listener from the meeting.
        engine.enableAudioDataCallback(false);
        assertNull(meeting.getOnPCMListener());

        // The small stream type maps to MIN_VIDEO for id 2002; unsubscribing clears it.
        engine.subScribe("bob", RTCConstant.ERTC_VIDEO_STREAM_TYPE_SMALL, true);
        assertTrue(meeting.isVideoSubscribed(2002, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        engine.subScribe("bob", RTCConstant.ERTC_VIDEO_STREAM_TYPE_SMALL, false);
        assertFalse(meeting.isVideoSubscribed(2002, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        engine.subScribeAudio("bob", true);
        assertTrue(meeting.isAudioSubscribed(2002));
        // Turning auto audio subscription off stores 1 under BAV config key 7; turning it back on
        // stores 0.
        engine.autoSubscribeAudio(false);
        assertEquals(Integer.valueOf(1), EZGlobalSDK.getBavConfig(7));
        engine.autoSubscribeAudio(true);
        assertEquals(Integer.valueOf(0), EZGlobalSDK.getBavConfig(7));
        // The big stream type re-subscribes id 2002 to BIG_VIDEO.
        engine.setRemoteVideoStreamType("bob", RTCConstant.ERTC_VIDEO_STREAM_TYPE_BIG);
        assertEquals(ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO, meeting.getReSubscribedStream(2002));

        // Switching the video dump off reaches the next room; the audio dump stays.
        engine.exitRoom();
        // The video dump is switched off between rooms, after exitRoom; listener events are
        // cleared so only the second room's events remain.
        engine.setERTCDebugVideoLog(false);
        fixture.listener.events.clear();
        fixture.enterCallRoom("8302", "alice");
        assertNull(meeting.getMeetingParam().debugVideoFilePath);
        assertNotNull(meeting.getMeetingParam().debugAudioFilePath);
    }
}
