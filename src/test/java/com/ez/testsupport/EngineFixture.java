/*
 * Boots the SDK for a test as an app would and exposes the media engine for raising events by
 * hand. A test calls init, then enterCallRoom, and only then engineEvents, remoteJoins or meeting,
 * which all read EZVideoMeeting.last(). release destroys the engine. Events land in listener, init
 * errors land in initErrors, and waitUntil pumps the main Looper while a test waits for a
 * callback.
 */
package com.ez.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.basertc.RTCConstant;
import com.ez.ertcengine.ERTCEngine;
import com.ez.standin.StandInServer;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.EZVideoMeetingCallBack;
import com.ezviz.videotalk.jna.BavClientJoinInfo;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as an app does: the stand-in server as host, ERTCEngine.init, a recording
 * RTCListener. Each test class runs in its own JVM, so one server serves the whole class.
 */
public class EngineFixture {
    private static StandInServer server;

    public final Context context = RuntimeEnvironment.getApplication();
    public final RecordingListener listener = new RecordingListener();
    public final List<Integer> initErrors = new ArrayList<>();
    public ERTCEngine engine;

    /**
     * The server is started lazily, once per JVM. The method is synchronized so two first callers
     * cannot start two servers. The server is never stopped here; its pool threads are daemons, so
     * the JVM can still exit.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
        }
        return server;
    }

    public ERTCEngine init(String appId) {
        // The host must be saved before init so that the SDK's REST requests reach the local
        // server.
        AppSpUtils.saveHost(context, server().url());
        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = context;
        config.appId = appId;
        engine = ERTCEngine.init(config, new ERTCEngine.OnInitListener() {
            @Override
            public void onInitialization(ERTCEngine engine) {
            }

            @Override
            public void onError(int error) {
                initErrors.add(error);
            }
        });
        // init is expected to return the engine directly, which is why onInitialization does
        // nothing here.
        assertNotNull(engine);
        engine.setRTCListener(listener);
        return engine;
    }

    /**
     * Enters a call room as userId and waits for the join.
     */
    public void enterCallRoom(String roomId, String userId) {
        RTCConstant.EnterParam param = new RTCConstant.EnterParam();
        param.roomId = roomId;
        param.userId = userId;
        engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        waitUntil(() -> listener.has("onEnterRoomSuccess"));
    }

    /**
     * The engine's own callback, on which a test raises the media engine's events.
     */
    public static EZVideoMeetingCallBack engineEvents() {
        return EZVideoMeeting.last().getMsgCallBack();
    }

    /**
     * The media engine reports that a remote user joined, with its id zero-padded as the engine
     * sends it.
     */
    public static void remoteJoins(String userId, int clientId) {
        BavClientJoinInfo info = new BavClientJoinInfo();
        // Copying to 32 bytes pads shorter ids with zero bytes and cuts longer ones to 32.
        info.m_sCustomId = Arrays.copyOf(userId.getBytes(StandardCharsets.UTF_8), 32);
        info.m_uClientId = clientId;
        engineEvents().onJoinRoom(info);
    }

    public static EZVideoMeeting meeting() {
        return EZVideoMeeting.last();
    }

    public void release() {
        ERTCEngine.destroyEngine();
    }

    /**
     * Runs the main Looper until the condition holds; fails after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Anything the SDK has posted to the main Looper runs only when this thread idles it.
            // Each round therefore runs those tasks first and then tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // The short sleep lets background threads make progress; an interrupt fails the
                // test.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
