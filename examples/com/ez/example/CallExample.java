/*
 * Runs one call from start to finish and prints every callback it receives. It points the host
 * setting at a local server and initialises the engine. It then enters a room, injects a second
 * user's join, first frame and quit through the media callback, and runs a speed test. Finally it
 * exits and tears everything down. Each wait pumps the main looper in runMainLooperUntil until a
 * flag set by a callback turns true.
 */
package com.ez.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.ertcengine.ERTCEngine;
import com.ez.standin.StandInServer;
import com.ezviz.videotalk.EZVideoMeeting;
import com.ezviz.videotalk.EZVideoMeetingCallBack;
import com.ezviz.videotalk.jna.BavClientJoinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Drives the SDK as an app would, under Robolectric, against the stand-in server and engine of
 * stubs/, and prints each callback it receives. Run: mvn -q test -Dtest=CallExample
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        // Stores the local server's URL through the settings store before the engine is created or
        // a room is entered.
        AppSpUtils.saveHost(context, server.url());

        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = context;
        config.appId = "example-app";
        // init returns the engine directly, and the calls below use it at once; nothing waits for
        // onInitialization, whose listener only prints.
        ERTCEngine engine = ERTCEngine.init(config, new ERTCEngine.OnInitListener() {
            @Override
            public void onInitialization(ERTCEngine engine) {
                System.out.println("init: SDK " + ERTCEngine.getSDKVersion());
            }

            @Override
            public void onError(int error) {
                System.out.println("init failed: " + error);
            }
        });
        // Callbacks change the flag through a holder because a lambda can only capture effectively
        // final locals.
        AtomicBoolean joined = new AtomicBoolean();
        engine.setRTCListener((RTCListener) Proxy.newProxyInstance(RTCListener.class.getClassLoader(),
                new Class<?>[]{RTCListener.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters, such as onEnterRoomSuccess,
                    // hence the check before Arrays.toString.
                    System.out.println("callback " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    // Once the flag is true, the expected false no longer matches, so later
                    // callbacks cannot reset it; before that, other callbacks just set false to
                    // false.
                    joined.compareAndSet(false, method.getName().equals("onEnterRoomSuccess"));
                    return null;
                }));

        RTCConstant.EnterParam param = new RTCConstant.EnterParam();
        param.roomId = "2024";
        param.userId = "alice";
        engine.enterRoom(param, RTCConstant.Scene.VideoCall);
        runMainLooperUntil(joined::get);

        // The media engine reports a second user: arrival, first frame, departure.
        EZVideoMeetingCallBack events = EZVideoMeeting.last().getMsgCallBack();
        // Client id 7 is reused by the frame and quit events below.
        BavClientJoinInfo bob = new BavClientJoinInfo();
        bob.m_sCustomId = "bob".getBytes();
        bob.m_uClientId = 7;
        events.onJoinRoom(bob);
        events.onFirstFrameDisplayed(640, 480, 7);
        events.onQuitRoom(0, 7);

        AtomicBoolean tested = new AtomicBoolean();
        engine.setSpeedTestListener(new RTCSpeedTestListener() {
            @Override
            public void onSpeedTestResult(RTCConstant.SpeedTestResult result) {
                System.out.println("speed test: success " + result.success + ", up " + result.availableUpBandwidth
                        + ", down " + result.availableDownBandwidth + ", quality " + result.quality);
                tested.set(true);
            }

            @Override
            public void onError(int errorCode) {
                System.out.println("speed test failed: " + errorCode);
                tested.set(true);
            }
        });
        engine.startSpeedTest(1024, 2048, 5);
        // Both onSpeedTestResult and onError set tested, so the wait ends on either outcome.
        runMainLooperUntil(tested::get);

        engine.exitRoom();
        ERTCEngine.destroyEngine();
        // The server is stopped only after exit and destroy, so teardown still has it running.
        server.stop();
        System.out.println("done");
    }

    private static void runMainLooperUntil(BooleanSupplier condition) {
        // The deadline is checked before each pump, so one slow idle can run past the ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer in time");
            }
            // Runs the tasks queued on Robolectric's main looper so that posted work can complete;
            // the yield lets other threads progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
