/*
 * Tests local media control, view binding and screen share on ERTCEngine under Robolectric. Most
 * tests enter a call room through the fixture, call engine methods, and read back what reached the
 * EZVideoMeeting: started streams, encoder configurations, bound views, subscriptions and zoom
 * state. Some engine work is posted to the main Looper and only runs when idle() drains it. A view
 * binds only once surfaceArrives gives its TextureView a SurfaceTexture, so checks follow those
 * two steps. Touch helpers build multi-pointer MotionEvents and feed them straight to a view's
 * touch listener to drive pinch-zoom and pan on the share window.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.testsupport.EngineFixture;
import com.ezviz.mediarecoder.camera.CameraHolder;
import com.ezviz.mediarecoder.configuration.CameraConfiguration;
import com.ezviz.mediarecoder.configuration.VideoConfiguration;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting.ScaleType;
import com.ezviz.videotalk.videomeeting.ConstVideoMeeting.StreamState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 4, 5 and 6 of issue 4: local media (with the phone-call muting), views and screen share.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewsShareTest {
    private final EngineFixture fixture = new EngineFixture();
    /**
     * Set by enter or by a test's own init; valid until tearDown releases the fixture.
     */
    private ERTCEngine engine;
    /**
     * Must be read after each init, because every init creates a new meeting object.
     */
    private EZVideoMeeting meeting;

    @After
    public void tearDown() {
        fixture.release();
    }

    /**
     * Starts the engine with app "app-1", keeps the meeting that init created, then enters the
     * given call room as "alice".
     */
    private void enter(String room) {
        engine = fixture.init("app-1");
        meeting = EngineFixture.meeting();
        fixture.enterCallRoom(room, "alice");
    }

    /**
     * Drains the main Looper's queue so work the engine posted there has run before the next
     * check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an encoder parameter. Tests pass bitrate 0 where they expect the engine to pick its
     * recommended bitrate.
     */
    private static RTCConstant.ERTCVideoEncParam enc(RTCConstant.ERTCVideoResolution resolution, int fps, int bitrate) {
        RTCConstant.ERTCVideoEncParam p = new RTCConstant.ERTCVideoEncParam();
        p.videoResolution = resolution;
        p.videoFps = fps;
        p.videoBitrate = bitrate;
        return p;
    }

    /** The canvas's TextureView gets its surface, as the system does once it is drawn. */
    private static void surfaceArrives(VideoCanvasView canvas) throws Exception {
        TextureView view = (TextureView) canvas.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        // TextureView offers no public setter for its surface, so reflection writes mSurface. Then
        // the listener the canvas installed is called, which is where the canvas binds to the
        // meeting; 640x360 is only the reported size.
        Field field = TextureView.class.getDeclaredField("mSurface");
        field.setAccessible(true);
        field.set(view, surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
    }

    /**
     * A canvas records which user it shows and whether its video is open; an unbound canvas reads
     * "" and false.
     */
    private static void assertTag(VideoCanvasView canvas, String userId, boolean videoOpen) {
        assertEquals(userId, canvas.userId);
        assertEquals(videoOpen, canvas.videoOpen);
    }

    /**
     * Flattens width, height, bps, maxBps, fps and ifi so one array assertion checks a whole
     * configuration.
     */
    private static int[] vc(VideoConfiguration c) {
        return new int[]{c.width, c.height, c.bps, c.maxBps, c.fps, c.ifi};
    }

    /**
     * Video and audio asked for before entering stay off even after idle() and start when the join
     * completes. After the join, enabling and disabling take effect once the posted work runs.
     */
    @Test
    public void localMediaBeforeAndAfterTheJoin() {
        engine = fixture.init("app-1");
        meeting = EngineFixture.meeting();
        engine.enableLocalVideo(true);
        engine.enableLocalAudio(true);
        idle();
        assertFalse(meeting.isVideoStarted());
        assertFalse(meeting.isAudioStarted());
        fixture.enterCallRoom("8201", "alice");
        assertTrue("requested before the join, started on it", meeting.isVideoStarted());
        assertTrue(meeting.isAudioStarted());

        engine.enableLocalVideo(false);
        engine.enableLocalAudio(false);
        idle();
        assertFalse(meeting.isVideoStarted());
        assertFalse(meeting.isAudioStarted());
        engine.enableLocalVideo(true);
        engine.enableLocalAudio(true);
        idle();
        assertTrue(meeting.isVideoStarted());
        assertTrue(meeting.isAudioStarted());

        engine.enableDualStreamMode(true);
        assertTrue(meeting.isDualVideoStreamMode());

        // Swapped: 1280x720 is encoded as 720x1280; bitrate 0 takes the recommended one.
        engine.setVideoEncoderParam(enc(RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720, 20, 0), true);
        // Besides the swap, maxBps is twice bps (2400*1024) and ifi is 2. The camera preview takes
        // the swapped size and the fps.
        assertArrayEquals(new int[]{720, 1280, 1200 * 1024, 2400 * 1024, 20, 2}, vc(meeting.getVideoConfig()));
        CameraConfiguration preview = meeting.getPreviewConfig();
        assertEquals(Arrays.asList(720, 1280, 20), Arrays.asList(preview.width, preview.height, preview.fps));
        engine.setVideoEncoderParam(enc(RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720, 20, 900_000));
        // Without the swap flag the size stays 1280x720, and the explicit 900000 bps gives a
        // maximum of 1800000.
        assertArrayEquals(new int[]{1280, 720, 900_000, 1_800_000, 20, 2}, vc(meeting.getVideoConfig()));
        engine.setSmallVideoEncodeParam(enc(RTCConstant.ERTCVideoResolution.ERTCVideoResolution_320_180, 10, 0), true);
        // The small stream follows the same rules: 320x180 is swapped to 180x320, with recommended
        // 250*1024 and a doubled maximum.
        assertArrayEquals(new int[]{180, 320, 250 * 1024, 500 * 1024, 10, 2}, vc(meeting.getSmallVideoConfig()));

        // Speaker, room sound and camera switch need no idle(): they reach the meeting or
        // CameraHolder at once, and switchCamera flips the front flag.
        engine.setSpeakerPhoneOn(true);
        assertTrue(meeting.isSpeakerPhoneOn());
        engine.enableRoomSound(false);
        assertFalse(meeting.isRoomSoundEnabled());
        engine.enableRoomSound(true);
        assertTrue(meeting.isRoomSoundEnabled());
        boolean front = CameraHolder.instance().isFront();
        engine.switchCamera();
        assertNotEquals(front, CameraHolder.instance().isFront());
    }

    /**
     * A ringing call mutes room sound and microphone, and enableLocalAudio(true) during the call
     * is held back. When the call returns to idle, the engine restores what the app last asked
     * for, including choices made during the call.
     */
    @Test
    public void phoneCallMutesRoomAndMicrophoneAndItsEndRestoresThem() {
        enter("8202");
        engine.enableLocalAudio(true);
        // Robolectric's shadow delivers call-state changes to registered listeners, which is how
        // the engine's phone listener is driven here.
        ShadowTelephonyManager phone = shadowOf(fixture.context.getSystemService(TelephonyManager.class));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(meeting.isRoomSoundEnabled());
        assertFalse(meeting.isAudioStarted());
        engine.enableLocalAudio(true);
        assertFalse("the call keeps the microphone", meeting.isAudioStarted());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The room sound was never turned off by the app, so it is on again.
        assertTrue(meeting.isRoomSoundEnabled());
        assertTrue(meeting.isAudioStarted());

        // A choice made during the call is what its end restores.
        engine.enableRoomSound(false);
        // Traced: room sound was off by the app before the call. During the call the app asks for
        // sound on and microphone off, so at the call's end sound is on and the microphone stays
        // off.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        engine.enableRoomSound(true);
        engine.enableLocalAudio(false);
        assertFalse(meeting.isRoomSoundEnabled());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(meeting.isRoomSoundEnabled());
        assertFalse(meeting.isAudioStarted());
    }

    /**
     * init posts the phone-listener set-up to the main Looper. Releasing before idle() means that
     * set-up runs after destroy and must register nothing, so a ringing call leaves room sound
     * untouched.
     */
    @Test
    public void aDestroyBeforeTheCallStateSetUpRunsLeavesNoPhoneListener() {
        engine = fixture.init("app-1");
        meeting = EngineFixture.meeting();
        fixture.release(); // the set-up that init posts to the main Looper has not run yet
        idle();
        shadowOf(fixture.context.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue(meeting.isRoomSoundEnabled());
    }

    @Test
    public void exitRoomOnAWorkerThreadUnbindsTheViews() throws Exception {
        enter("8205");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCanvasView local = new VideoCanvasView(activity);
        engine.setLocalView(local);
        surfaceArrives(local);
        // exitRoom is called off the main thread and joined. The unbinding lands once the main
        // Looper is drained, after which the canvas is cleared and its TextureView has no surface
        // listener left.
        Thread worker = new Thread(engine::exitRoom);
        worker.start();
        worker.join();
        idle();
        assertTag(local, "", false);
        assertNull(((TextureView) local.getChildAt(0)).getSurfaceTextureListener());
    }

    /**
     * Local and remote canvases bind only when their surface arrives, and remote binding
     * subscribes that user's client id. A null view unbinds and unsubscribes, and the swapped
     * canvas moves between users, releasing the previous binding each time.
     */
    @Test
    public void viewsBindWhenTheirSurfaceArrivesAndUnbindOnNull() throws Exception {
        enter("8203");
        EngineFixture.remoteJoins("bob", 2001);
        EngineFixture.remoteJoins("carol", 2002);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VideoCanvasView local = new VideoCanvasView(activity);
        engine.setLocalView(local);
        TextureView first = (TextureView) local.getChildAt(0);
        // The view is set but not yet bound: the meeting has no local view until the surface
        // arrives.
        assertNull(meeting.getLocalView(0));
        surfaceArrives(local);
        assertNotNull(meeting.getLocalView(0));
        assertSame(activity, meeting.getLocalViewActivity());
        assertTag(local, "alice", true);
        // Enabling the camera gives the preview a fresh TextureView, bound when its surface comes.
        engine.enableLocalVideo(true);
        idle();
        // Compared with the TextureView taken earlier, this shows the canvas's child was replaced.
        assertNotSame(first, local.getChildAt(0));
        engine.setLocalView(null);
        assertNull(meeting.getLocalView(0));
        assertTag(local, "", false);

        // A canvas built on the application context rather than an Activity is never bound, even
        // after its surface arrives.
        VideoCanvasView notInActivity = new VideoCanvasView(fixture.context);
        engine.setLocalView(notInActivity);
        surfaceArrives(notInActivity);
        assertNull("only an Activity's view is bound", meeting.getLocalView(0));
        engine.setLocalView(null);

        VideoCanvasView remote = new VideoCanvasView(activity, 1);
        // "bob" maps to client id 2001 from remoteJoins. The min-stream subscription waits for the
        // surface, just like the local view.
        engine.setRemoteView("bob", 1, remote);
        assertFalse(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        surfaceArrives(remote);
        assertNotNull(meeting.getRemoteView(2001, 0));
        assertTrue(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        assertEquals(ScaleType.PLAYM4_ENUM_SCALE_FIT, meeting.getRemoteScaleType(2001));
        assertTag(remote, "bob", true);
        engine.setRemoteView("bob", 1, null);
        assertNull(meeting.getRemoteView(2001, 0));
        assertFalse(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        assertTag(remote, "", false);

        // The swapped view holds one user at a time, remote or local.
        VideoCanvasView big = new VideoCanvasView(activity);
        // The swapped canvas binds the user's big stream in remote slot 1, as opposed to slot 0
        // used by setRemoteView.
        engine.setRemoteViewChanged(big, "bob");
        surfaceArrives(big);
        assertNotNull(meeting.getRemoteView(2001, 1));
        assertTrue(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_BIG_VIDEO));
        assertTag(big, "bob", true);

        // Moving the local user onto the same canvas first drops bob's slot-1 binding and
        // big-stream subscription, then binds local slot 1. No new surface is needed, because the
        // canvas already has one.
        engine.setLocalViewChanged(big);
        assertNull(meeting.getRemoteView(2001, 1));
        assertFalse(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_BIG_VIDEO));
        assertNotNull(meeting.getLocalView(1));
        assertTag(big, "alice", true);

        // Switching to carol releases local slot 1 and subscribes client 2002's big stream.
        engine.setRemoteViewChanged(big, "carol");
        assertNull(meeting.getLocalView(1));
        assertNotNull(meeting.getRemoteView(2002, 1));
        assertTrue(meeting.isVideoSubscribed(2002, StreamState.BAV_SUB_STREAM_BIG_VIDEO));
        assertTag(big, "carol", true);

        // Switching back unsubscribes carol before binding bob again.
        engine.setRemoteViewChanged(big, "bob");
        assertNull(meeting.getRemoteView(2002, 1));
        assertFalse(meeting.isVideoSubscribed(2002, StreamState.BAV_SUB_STREAM_BIG_VIDEO));
        assertNotNull(meeting.getRemoteView(2001, 1));
        assertTag(big, "bob", true);

        // A null canvas with a user id unbinds that user's big stream and clears the canvas tag.
        engine.setRemoteViewChanged(null, "bob");
        assertNull(meeting.getRemoteView(2001, 1));
        assertFalse(meeting.isVideoSubscribed(2001, StreamState.BAV_SUB_STREAM_BIG_VIDEO));
        assertTag(big, "", false);
    }

    /**
     * Position of the first finger; pinch spans are measured from it along x.
     */
    private static final float X = 100, Y = 100;

    /**
     * Builds an event with one finger pointer per x,y pair, with ids 0 to n-1. For example,
     * touch(ACTION_MOVE, 100, 100, 250, 100) is a two-finger move with a span of 150.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Pointer down and up for the pointer at index 1: Android encodes which pointer changed by
     * shifting its index by ACTION_POINTER_INDEX_SHIFT into the action.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers apart by the first span, moved to each next span; the second finger lifts. */
    private static List<Boolean> pinch(View view, float... spans) {
        // The engine's touch listener is taken from the view's shadow and called directly, so each
        // call's return value shows whether the gesture was used.
        View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
        List<Boolean> used = new ArrayList<>();
        // The first finger goes down at (X, Y) and the second at X + spans[0]. Each later span is
        // a move whose result is collected. The second finger lifts at the last span, leaving the
        // first down for a drag.
        touch.onTouch(view, touch(MotionEvent.ACTION_DOWN, X, Y));
        touch.onTouch(view, touch(SECOND_DOWN, X, Y, X + spans[0], Y));
        for (int i = 1; i < spans.length; i++) {
            used.add(touch.onTouch(view, touch(MotionEvent.ACTION_MOVE, X, Y, X + spans[i], Y)));
        }
        touch.onTouch(view, touch(SECOND_UP, X, Y, X + spans[spans.length - 1], Y));
        return used;
    }

    /** The finger left down moves through the points, then lifts. */
    private static List<Boolean> drag(View view, float... xy) {
        // Each x,y pair becomes a one-pointer move, and ACTION_UP at the last point ends the
        // gesture.
        View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
        List<Boolean> used = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            used.add(touch.onTouch(view, touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1])));
        }
        touch.onTouch(view, touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        return used;
    }

    /**
     * The share encoder, permission request, activity result, share window, zoom and pan are run
     * in order, ending with stop, force-close and unbinding the window.
     */
    @Test
    public void screenShareFromEncoderParamToForcedClose() throws Exception {
        enter("8204");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        engine.setScreenShareEncoderParam(enc(RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720, 10, 1_500_000));
        VideoConfiguration share = meeting.getShareScreenConfig();
        // Unlike the camera stream, the share keeps maxBps equal to the given bps of 1500000.
        assertEquals(Arrays.asList(1_500_000, 1_500_000, 10, 2), Arrays.asList(share.bps, share.maxBps, share.fps, share.ifi));
        List<Boolean> results = new ArrayList<>();
        engine.initShareScreen("8204", results::add);
        // initShareScreen answers true at once through the callback and takes the room id as the
        // share title.
        assertEquals(Arrays.asList(true), results);
        assertEquals("8204", meeting.getShareScreenTitle());
        engine.requestShareScreenPermission(activity, 77);
        assertEquals(77, meeting.getShareScreenRequestCode());
        Intent data = new Intent();
        // The request code, result code and Intent are passed to the meeting unchanged.
        engine.onScreenShareActivityResult(77, Activity.RESULT_OK, data, null);
        assertEquals(77, meeting.getActivityResultRequestCode());
        assertEquals(Activity.RESULT_OK, meeting.getActivityResultCode());
        assertSame(data, meeting.getActivityResultData());

        engine.setShareViewScaleEnable(true);
        VideoCanvasView window = new VideoCanvasView(activity, 1);
        engine.setScreenShareWindow(window);
        surfaceArrives(window);
        // The share window binds to client 0, slot 0, subscribes the share stream, fits the
        // picture, and tags the canvas "0".
        assertNotNull(meeting.getRemoteView(0, 0));
        assertTrue(meeting.isVideoSubscribed(0, StreamState.BAV_SUB_STREAM_SHARE_VEDIO));
        assertEquals(ScaleType.PLAYM4_ENUM_SCALE_FIT, meeting.getRemoteScaleType(0));
        assertTag(window, "0", true);

        // The factor is taken over the whole pinch (200 / 100), not compounded per move.
        int refreshes = meeting.getRefreshWindowCount();
        assertEquals(Arrays.asList(true, true), pinch(window, 100, 150, 200));
        assertEquals(2f, meeting.getLastScale(0, 0), 0.001f);
        assertTrue(meeting.getRefreshWindowCount() > refreshes);
        // The finger left down pans the zoomed picture by the distance since the last move.
        assertEquals(Arrays.asList(true, true), drag(window, X + 40, Y - 30, X + 50, Y - 20));
        // getLastZoomMove reads (10, 10), the step between the two drag points.
        assertArrayEquals(new float[]{10, 10}, meeting.getLastZoomMove(0, 0), 0.001f);
        // A new pinch starts from the scale reached: 2 * 1.5.
        pinch(window, 100, 150);
        assertEquals(3f, meeting.getLastScale(0, 0), 0.001f);
        // The first frame of a new share stream starts at zoom 1.
        EngineFixture.engineEvents().onFirstFrameDisplayed(1280, 720, 0);
        assertEquals(1f, meeting.getLastScale(0, 0), 0.001f);
        // Never below 1; at 1 a drag is not used.
        pinch(window, 100, 50);
        assertEquals(1f, meeting.getLastScale(0, 0), 0.001f);
        assertEquals(Arrays.asList(false), drag(window, X + 40, Y + 40));
        // The refused drag leaves the last recorded pan at (10, 10).
        assertArrayEquals(new float[]{10, 10}, meeting.getLastZoomMove(0, 0), 0.001f);
        // With scaling off, the touch listener does not use the pinch, and zoom stays at 1.
        engine.setShareViewScaleEnable(false);
        assertEquals(Arrays.asList(false), pinch(window, 100, 200));
        assertEquals(1f, meeting.getLastScale(0, 0), 0.001f);

        engine.stopScreenShare();
        assertTrue(meeting.isShareStopped());
        // Each force-close request reaches the meeting once.
        engine.forceCloseOtherScreenShare();
        assertEquals(1, meeting.getForceCloseCount());
        // A null window unbinds slot 0, drops the share-stream subscription and clears the canvas
        // tag.
        engine.setScreenShareWindow(null);
        assertNull(meeting.getRemoteView(0, 0));
        assertFalse(meeting.isVideoSubscribed(0, StreamState.BAV_SUB_STREAM_SHARE_VEDIO));
        assertTag(window, "", false);
    }
}
