/*
 * Drives an initialised engine with Robolectric broadcasts for wired headset, Bluetooth A2DP and
 * connectivity changes. Each test then checks the callbacks a registered EZRouterEvent received
 * and the AudioManager state the router left behind. Each helper sets the shadow device state
 * first, then broadcasts the intent, then idles the main looper so receivers run before the
 * assertions. Route switches are delayed, so tests step the paused clock with idle(ms) to see them
 * land. The heard list is shared by every test and keeps callback names in arrival order; each
 * test gets a fresh fixture that tearDown releases.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.testsupport.EngineFixture;
import com.ezviz.videotalk.EZGlobalSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The custom audio router that useCustomAudioRoute(true) sets up on an initialised engine, and
 * the network reports that become EZGlobalSDK.setNetworkChange.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteNetworkTest {
    private final EngineFixture fixture = new EngineFixture();
    private final Context context = fixture.context;
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Synchronized because room-entry tests wait with waitUntil for callbacks that can arrive off
     * the test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * Maps each router callback to one short word, so a test can compare the whole ordered history
     * with a single list equality.
     */
    private final EZRouterEvent recorder = new EZRouterEvent() {
        @Override
        public void onHeadSetPlug() {
            heard.add("headset");
        }

        @Override
        public void onBothHeadSetAndBluetooth() {
            heard.add("both");
        }

        @Override
        public void onDevicesNone() {
            heard.add("none");
        }

        @Override
        public void onBluetoothChangeError() {
            heard.add("error");
        }

        @Override
        public void onBluetoothDevice() {
            heard.add("bluetooth");
        }

        @Override
        public void onAudioBecomingNoisy() {
            heard.add("noisy");
        }
    };

    @After
    public void tearDown() {
        fixture.release();
    }

    /**
     * useCustomAudioRoute is called only after init has returned an engine; the first test checks
     * that this switches the SDK's own routing off.
     */
    private ERTCEngine initWithRouter() {
        ERTCEngine engine = fixture.init("app-1");
        engine.useCustomAudioRoute(true);
        return engine;
    }

    /**
     * Advances Robolectric's paused main-looper clock by ms and runs only the tasks due by then,
     * so 299 followed by 1 lands exactly on a 300 ms delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The AudioManager flag is set before the broadcast, so the device state already matches the
     * intent's "state" extra (1 plugged, 0 unplugged) while the intent is handled.
     */
    private void headsetPlug(boolean plugged) {
        audio.setWiredHeadsetOn(plugged);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        // idle() runs only tasks due now: the callback has fired, but the 300 ms route switch is
        // still pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bluetoothHeadset(boolean connected) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        // The A2DP profile state on the shadow adapter and the EXTRA_STATE in the broadcast always
        // carry the same value.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, state);
        context.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants BLUETOOTH_CONNECT and makes SCO available outside a call; without this the Bluetooth
     * steps of the tests below are not expected to route to SCO.
     */
    private void grantBluetooth() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
    }

    /** Each device event switches the route 300 ms later and reaches the registered events. */
    @Test
    public void deviceEventsRouteAudioAndReachRegisteredEvents() {
        ERTCEngine engine = initWithRouter();
        assertFalse("the SDK's own routing is switched off", EZGlobalSDK.isAudioRouteEnabled());
        engine.registerAudioDevicesStateEvent(recorder);
        grantBluetooth();

        // The speaker starts on so that the later switch away from it can be observed.
        audio.setSpeakerphoneOn(true);
        headsetPlug(true);
        assertEquals(Collections.singletonList("headset"), heard);
        assertTrue(engine.isHeadphonesPlugged());
        // At 299 ms the speaker is still on; one more millisecond makes the switch due, turning
        // the speaker off in MODE_NORMAL.
        idle(299);
        assertTrue("the switch waits 300 ms", audio.isSpeakerphoneOn());
        idle(1);
        assertFalse("headset: speaker off", audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Unplugging with no other device reports "none" and falls back to the speaker.
        headsetPlug(false);
        idle(300);
        assertEquals(Arrays.asList("headset", "none"), heard);
        assertTrue("no device: speaker", audio.isSpeakerphoneOn());

        // A Bluetooth headset reports "bluetooth" and routes over SCO in MODE_IN_COMMUNICATION
        // with the speaker off.
        bluetoothHeadset(true);
        idle(300);
        assertEquals(Arrays.asList("headset", "none", "bluetooth"), heard);
        assertTrue("Bluetooth: SCO on", audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // After unregistering, routing still happens (speaker back on, SCO off), but heard stays
        // at its three earlier entries.
        engine.unregisterAudioDevicesStateEvent(recorder);
        bluetoothHeadset(false);
        idle(300);
        assertEquals("an unregistered event hears nothing", 3, heard.size());
        assertTrue("Bluetooth gone: speaker", audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
    }

    /** With a wired headset and a Bluetooth headset both present, the wired one plays. */
    @Test
    public void headsetWinsOverBluetooth() {
        ERTCEngine engine = initWithRouter();
        engine.registerAudioDevicesStateEvent(recorder);
        grantBluetooth();
        // The wired flag is set with no broadcast, and the manager is put into a Bluetooth-style
        // state (communication mode, SCO on, speaker on), so the test can see the router undo each
        // part.
        audio.setWiredHeadsetOn(true);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setBluetoothScoOn(true);
        audio.setSpeakerphoneOn(true);

        // Only the Bluetooth event is broadcast; "both" is reported because the wired flag is
        // already on.
        bluetoothHeadset(true);
        idle(300);

        assertEquals(Collections.singletonList("both"), heard);
        assertFalse("headset, not Bluetooth: SCO off", audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("wired headphones play in normal mode", AudioManager.MODE_NORMAL, audio.getMode());
    }

    /**
     * ERTCEngine takes (checkInterval, checkTimes); the router re-applies its route checkTimes
     * times, checkInterval ms apart.
     */
    @Test
    public void checkParamsSetRetryGapAndCount() {
        ERTCEngine engine = initWithRouter();
        // Gap of 500 ms and a count of 1: one re-apply, 500 ms after the switch.
        engine.setAudioRouterCheckParams(500, 1);
        // An explicit switchRouter applies at once, without the 300 ms device-event delay.
        engine.switchRouter(EZAudioRouterMenu.SPEAKER);
        assertTrue(audio.isSpeakerphoneOn());

        // An outside change to the speaker is undone exactly when the 500 ms gap ends.
        audio.setSpeakerphoneOn(false);
        idle(499);
        assertFalse(audio.isSpeakerphoneOn());
        idle(1);
        assertTrue("re-applied after the 500 ms gap", audio.isSpeakerphoneOn());

        // With a count of 1 nothing re-applies again, even after 5 s.
        audio.setSpeakerphoneOn(false);
        idle(5000);
        assertFalse("only one re-apply", audio.isSpeakerphoneOn());
    }

    /**
     * Entering a room routes by the devices present. Leaving releases the router (and the events
     * registered on it, so the app registers again); the next room must route again.
     */
    @Test
    public void routingWorksAgainInTheNextRoom() {
        ERTCEngine engine = initWithRouter();
        // The devices are present before entry and no broadcast is sent, so the "headset" report
        // must come from the router checking the devices on entry.
        audio.setWiredHeadsetOn(true);
        audio.setSpeakerphoneOn(true);
        engine.registerAudioDevicesStateEvent(recorder);
        fixture.enterCallRoom("8101", "alice");
        // The router is set up on the engine's executor after the join.
        EngineFixture.waitUntil(() -> heard.contains("headset"));
        idle(300);
        assertFalse("entering routes to the headset", audio.isSpeakerphoneOn());

        // exitRoom releases the router, and idling the looper lets the speaker come back.
        engine.exitRoom();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("leaving returns to the speaker", audio.isSpeakerphoneOn());

        // The history and listener events are cleared, and the recorder is registered again
        // because leaving dropped the registration.
        heard.clear();
        fixture.listener.events.clear();
        engine.registerAudioDevicesStateEvent(recorder);
        fixture.enterCallRoom("8102", "alice");
        EngineFixture.waitUntil(() -> heard.contains("headset"));
        idle(300);
        assertTrue(engine.isHeadphonesPlugged());
        assertFalse("the second room routes to the headset too", audio.isSpeakerphoneOn());
    }

    /**
     * A null info means no active network; the broadcast carries no extras, so the receiver must
     * read the shadow ConnectivityManager.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * EZRtcImpl's rule: no network 1, a change between two known types 3, otherwise 2; the first
     * report and a recovery after an outage are never 3.
     */
    @Test
    public void networkReportsBecomeNetworkChanges() {
        fixture.init("app-1");
        // The recorded changes keep growing across reports, so only entries added after this count
        // are compared.
        int before = EZGlobalSDK.getNetworkChanges().size();

        // Trace: first Wi-Fi report gives 2, Wi-Fi to mobile gives 3, mobile again gives 2, no
        // network gives 1, Wi-Fi after the outage gives 2, and a disconnected Wi-Fi gives 1.
        network(connected(ConnectivityManager.TYPE_WIFI));
        network(connected(ConnectivityManager.TYPE_MOBILE));
        network(connected(ConnectivityManager.TYPE_MOBILE));
        network(null);
        network(connected(ConnectivityManager.TYPE_WIFI));
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        List<Integer> all = EZGlobalSDK.getNetworkChanges();
        assertEquals(Arrays.asList(2, 3, 2, 1, 2, 1), all.subList(before, all.size()));

        // After destroyEngine a further broadcast adds no entry.
        ERTCEngine.destroyEngine();
        network(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("destroy stops the reports", all.size(), EZGlobalSDK.getNetworkChanges().size());
    }
}
