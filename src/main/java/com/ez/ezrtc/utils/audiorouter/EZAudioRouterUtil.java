/*
 * Tracks which audio outputs (wired headset, Bluetooth) are present and switches call audio
 * between speaker, Bluetooth SCO and wired headset or earpiece. Device changes come from the
 * broadcast receiver, from the AudioDeviceCallback on API 23 and up, or from an outside call to
 * updateRouterDevice. They are reduced to one EZAudioDevicesState, and routerEvent tells the
 * registered listeners only when that state differs from the last one sent. Route changes record
 * the chosen route and, when asked, start a retry loop on a main-thread Handler that reapplies the
 * route and finally falls back from SCO to plain headset mode. init must run first; release drops
 * the AudioManager, after which every method that checks it returns without acting.
 */
package com.ez.ezrtc.utils.audiorouter;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.utils.audiorouter.EZAudioDevicesState;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class EZAudioRouterUtil {
    private static final String TAG = "EZAudioRouterUtil";
    private AudioManager mAudioManager;
    /**
     * Default for checkTimes: the number of rounds in which the retry loop reapplies the route
     * before it times out.
     */
    final int MAX_TRY_TIMES = 3;
    /**
     * Default for checkGap: 2 * 1000 = 2000 ms between retry rounds.
     */
    final int CHECK_INTERVAL = 2 * 1000;

    /**
     * A copy-on-write list lets listeners be added or removed while routerEvent or the noisy
     * broadcast is iterating it, without a ConcurrentModificationException.
     */
    private final List<EZRouterEvent> routerEventList = new CopyOnWriteArrayList<>();

    /**
     * Last state sent to listeners; routerEvent compares against it to drop repeats.
     */
    EZAudioDevicesState currentAudioDevicesState = EZAudioDevicesState.UN_KNOW;

    /**
     * Static, so every instance shares the last chosen route; the retry loop and the SCO broadcast
     * handling read it to decide what to reapply or undo.
     */
    private static volatile EZAudioRouterMenu currentAudioRouter = EZAudioRouterMenu.UN_KNOW;

    AudioDeviceCallback audioDeviceCallback;
    /**
     * Runs the retry callbacks on the main thread; release clears all of its pending messages.
     */
    Handler mHandle = new Handler(Looper.getMainLooper());

    private volatile int checkTimes = MAX_TRY_TIMES;
    private volatile int checkGap = CHECK_INTERVAL;

    /**
     * Counts retry rounds since the last startCheck and is compared against checkTimes; the
     * SCO-disconnect handling also reads and sets it.
     */
    private final AtomicInteger currentCheckTimes = new AtomicInteger(0);

    /**
     * Holds the raw EXTRA_SCO_AUDIO_STATE from the last SCO broadcast, or -1 if that extra was
     * missing, and is reset locally by stopBluetoothScoWithScoOff.
     */
    private volatile int currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    /**
     * routeEvent never sends UN_KNOW, so resetting to it makes the next routerEvent call notify
     * listeners even if the device state is the same as before.
     */
    public void resetCurrentAudioDevicesState() {
        currentAudioDevicesState = EZAudioDevicesState.UN_KNOW;
    }

    /**
     * No checks on the values; a checkTimes of 0 sends the next loop straight to its timeout
     * branch.
     */
    public void setCheckTimesAndGap(int checkTimes, int checkGap) {
        this.checkTimes = checkTimes;
        this.checkGap = checkGap;
    }

    public void registerRouterEvent(EZRouterEvent routerEvent) {
        routerEventList.add(routerEvent);
    }

    public void unregisterRouterEvent(EZRouterEvent routerEvent) {
        routerEventList.remove(routerEvent);
    }

    /**
     * Folds the two flags into one state; for example (true, false) gives BLUETOOTH and (false,
     * false) gives NONE.
     */
    private void routeEvent(boolean hasBluetooth, boolean hasHeadsetPlug) {
        logger(TAG, "hasBluetooth = " + hasBluetooth + ",hasHeadsetPlug = " + hasHeadsetPlug);
        if (hasBluetooth && hasHeadsetPlug) {
            routerEvent(EZAudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);
        } else if (hasBluetooth) {
            routerEvent(EZAudioDevicesState.BLUETOOTH);
        } else if (hasHeadsetPlug) {
            routerEvent(EZAudioDevicesState.HEADSET_PLUG);
        } else {
            routerEvent(EZAudioDevicesState.NONE);
        }
    }


    /**
     * Synchronized so that the compare and the store happen together; two calls with the same
     * state notify only once. UN_KNOW is stored but notifies no one, and listeners run while the
     * lock is held.
     */
    public synchronized void routerEvent(EZAudioDevicesState audioDevicesState) {
        if (currentAudioDevicesState != audioDevicesState) {
            currentAudioDevicesState = audioDevicesState;
            switch (audioDevicesState) {
                case NONE:
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onDevicesNone();
                    }
                    break;
                case BLUETOOTH:
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onBluetoothDevice();
                    }
                    break;
                case BOTH_BLUETOOTH_HEADSET_PLUG:
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onBothHeadSetAndBluetooth();
                    }
                    break;
                case HEADSET_PLUG:
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onHeadSetPlug();
                    }
                    break;
                case AUDIO_BECOMING_NOISY:
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onAudioBecomingNoisy();
                    }
                    break;
                case UN_KNOW:
                default:
                    break;
            }
        }
    }

    /**
     * Set by init and cleared by release; passed to the Bluetooth permission check.
     */
    Context context;

    /**
     * 外部收到广播之后,调用这个更新
     */
    public void updateRouterDevice() {
        // Resets first so that listeners hear the result even when the state has not changed. The
        // combined branch tests Bluetooth with isBluetoothConnect, which also needs SCO support,
        // while the Bluetooth-only branch uses the profile check isBlueToothHeadsetConnected.
        resetCurrentAudioDevicesState();
        logger(TAG, "updateRouterDevice:isHeadphonesPlugged = " + isHeadphonesPlugged() + ",isBluetoothConnect = " + isBluetoothConnect());
        if (isHeadphonesPlugged() && isBluetoothConnect()) {
            // 都有
            routerEvent(EZAudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);

        } else if (isHeadphonesPlugged()) {
            // 只有耳机
            routerEvent(EZAudioDevicesState.HEADSET_PLUG);

        } else if (isBlueToothHeadsetConnected(context)) {
            // 只有蓝牙耳机
            routerEvent(EZAudioDevicesState.BLUETOOTH);

        } else {
            // 都没有
            routerEvent(EZAudioDevicesState.NONE);
        }
    }

    /**
     * Must be called before the other methods. Calling it again registers a further device
     * callback, while the receiver ignores a second register.
     */
    public void init(Context applicationContext) {
        logger(TAG, "init");
        this.context = applicationContext;
        mAudioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        headsetReceiver.register(applicationContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    boolean change = false;
                    // Only Bluetooth SCO or A2DP entries cause a re-evaluation; wired changes are
                    // left to the ACTION_HEADSET_PLUG broadcast.
                    for (AudioDeviceInfo audioDeviceInfo : addedDevices) {
                        logger(TAG, "onAudioDevicesAdded:" + audioDeviceInfo.getProductName() + "   " + audioDeviceInfo.getType());
                        if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            change = true;
                            break;
                        }
                    }
                    if (change) {
                        // Resets so listeners are told again even if the resulting state has not
                        // changed.
                        resetCurrentAudioDevicesState();
                        routeEvent(isBlueToothHeadsetConnected(context), isHeadphonesPlugged());
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    boolean change = false;
                    for (AudioDeviceInfo audioDeviceInfo : removedDevices) {
                        logger(TAG, "onAudioDevicesRemoved:" + audioDeviceInfo.getProductName() + "   " + audioDeviceInfo.getType());
                        if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            change = true;
                            break;
                        }
                    }
                    if (change) {
                        resetCurrentAudioDevicesState();
                        routeEvent(isBlueToothHeadsetConnected(context), isHeadphonesPlugged());
                    }
                }
            };
            if (mAudioManager != null) {
                // A null handler makes the framework deliver these callbacks on the main looper.
                mAudioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
            }
        }
    }

    /**
     * On API 23 and up it scans output devices for wired headphones or a wired headset and falls
     * back to isWiredHeadsetOn; below that only isWiredHeadsetOn is used. It returns false before
     * init.
     */
    public boolean isHeadphonesPlugged() {
        if (mAudioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn();
        }
        final AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return mAudioManager.isWiredHeadsetOn();
    }


    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Skips the call when the mode is already the current one.
     */
    public void setMode(int mode) {
        if (mAudioManager != null && mAudioManager.getMode() != mode)
            mAudioManager.setMode(mode);

    }

    /**
     * Returns true when either the A2DP or the HEADSET profile is in any state other than
     * disconnected, so a device that is still connecting also counts. On API 31 and up it returns
     * false without BLUETOOTH_CONNECT. Any exception, such as the one thrown when there is no
     * default adapter, is caught and yields false.
     */
    public boolean isBlueToothHeadsetConnected(Context context) {
        boolean a2dp = false;
        boolean headset = false;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            a2dp = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_DISCONNECTED;
            headset = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_DISCONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a2dp || headset;
    }


    public boolean isBluetoothConnect() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
            // Reads the adapter's connection state through reflection. If the adapter is not in
            // STATE_CONNECTED, or if the reflective call fails, the result is false.
            Method method = bluetoothAdapter.getClass().getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter);
            if (state != BluetoothAdapter.STATE_CONNECTED) {
                return false;
            }
            // A connected adapter still counts as false when SCO is not available outside calls.
            return isSupportBluetoothSCO();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否支持蓝牙 sco
     */
    public boolean isSupportBluetoothSCO() {
        return mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall();
    }


    public void setSpeakerOn(boolean enable) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(enable);
            logger(TAG, "setSpeakerphoneOn:" + enable);
        }
    }

    /**
     * 打开 sco 模式
     */
    public void startBluetoothScoWithScoOn() {
        // currentAudioScoState holds the raw broadcast extra. Nothing is done when SCO is already
        // connected.
        if (mAudioManager == null || !isSupportBluetoothSCO() || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            return;
        }
        logger(TAG, "startBluetoothScoWithScoOn done " + "  currentAudioRouter:" + currentAudioRouter + "   thread:" + Thread.currentThread().getName());
        // While SCO is still connecting, the pending attempt is left alone. Otherwise any earlier
        // SCO link is stopped before a new one is started.
        if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING)
            mAudioManager.stopBluetoothSco();

        // The mode is set to communication before SCO is turned on and started.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();

    }

    /**
     * 关闭 sco 模式
     */
    public void stopBluetoothScoWithScoOff() {

        if (mAudioManager == null || !isSupportBluetoothSCO()) {
            return;
        }
        logger(TAG, "stopBluetoothScoWithScoOff done " + "  currentAudioRouter:" + currentAudioRouter);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        // Sets the state locally without waiting for a broadcast, so that a later
        // startBluetoothScoWithScoOn will not skip.
        currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    /**
     * 释放
     *
     * @param changeMode 切换模式,true默认切换到扬声器
     */
    public void release(boolean changeMode) {
        // Only the context is cleared when no AudioManager is present, so a second release does
        // little else. The listener list is cleared before the speaker switch, and changeToSpeaker
        // starts a check loop that the removeCallbacksAndMessages call below then cancels.
        this.context = null;
        if (mAudioManager != null) {
            currentCheckTimes.set(0);
            currentAudioDevicesState = EZAudioDevicesState.NONE;
            currentAudioRouter = EZAudioRouterMenu.UN_KNOW;
            routerEventList.clear();
            if (changeMode) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                changeToSpeaker();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            }
            // Must run before mAudioManager is set to null, because it returns early when the
            // AudioManager is null.
            stopBluetoothScoWithScoOff();
            mAudioManager = null;
            headsetReceiver.unregister();
            mHandle.removeCallbacksAndMessages(null);
            logger(TAG, "release");
        }
    }


    /**
     * 监控音频的播放状态,如果不对,则重试
     */
    private void check() {
        // getAndIncrement gives this schedule when checkTimes is 3: after startCheck the route is
        // reapplied at 2 s, 4 s and 6 s, and the timeout branch runs at 8 s. Reapplies pass
        // check=false so that they do not restart the loop.
        if (currentCheckTimes.getAndIncrement() < checkTimes) {
            mHandle.postDelayed(() -> {
                switch (currentAudioRouter) {
                    case BLUETOOTH:
                        changeToBluetooth(false);
                        break;
                    case SPEAKER:
                        changeToSpeaker(false);

                        break;
                    case HEADSET:
                        // When a wired headset is plugged in, normal mode is used; otherwise
                        // communication mode is used, which keeps the earpiece path.
                        changeToHeadset(false, isHeadphonesPlugged() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION, false);
                        break;
                    case UN_KNOW:
                    default:
                        break;
                }
                logger(TAG, "try to change audio router = " + currentAudioRouter + ",times = " + currentCheckTimes.get() + ",currentAudioScoState = " + currentAudioScoState);
                check();
            }, checkGap);
        } else {
            mHandle.postDelayed(() -> {
                logger(TAG, "check times out, currentAudioRouter = " + currentAudioRouter + ",currentAudioScoState = " + currentAudioScoState);
                // Only the Bluetooth route has a fallback. If SCO never reached CONNECTED and a
                // Bluetooth profile is still up, changeToHeadset with isBluetooth true sets normal
                // mode and turns the speaker off. It leaves the route as BLUETOOTH and does not
                // stop SCO.
                if (currentAudioRouter == EZAudioRouterMenu.BLUETOOTH) {
                    if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) return;
                    logger(TAG, "切换 sco 模式失败，如果是蓝牙耳机，放弃切换 SCO 模式，当成普通耳机使用");
                    if (isBlueToothHeadsetConnected(context)) {
                        logger(TAG, "切换蓝牙耳机为普通耳机模式");
                        changeToHeadset(false, AudioManager.MODE_NORMAL, true);
                    }
                }
            }, checkGap);
        }
    }

    private void startCheck() {
        if (mAudioManager == null || mHandle == null) {
            return;
        }
        // Resets the count and drops any pending rounds, so only one loop runs at a time.
        currentCheckTimes.set(0);
        mHandle.removeCallbacksAndMessages(null);
        check();
    }

    public void changeToSpeaker() {
        changeToSpeaker(true);
    }

    public void changeToSpeaker(boolean check) {
        if (mAudioManager == null) {
            return;
        }
        logger(TAG, "切到扬声器  checkMode:" + check);
        // The route is set before any side effects, so that the retry loop and the SCO broadcast
        // handling see the new target.
        currentAudioRouter = EZAudioRouterMenu.SPEAKER;
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        stopBluetoothScoWithScoOff();
        setSpeakerOn(true);
        if (check) startCheck();
    }

    public void changeToBluetooth() {
        changeToBluetooth(true);
    }

    public void changeToBluetooth(boolean check) {
        if (mAudioManager == null) {
            return;
        }
        logger(TAG, "切到蓝牙  checkMode:" + check);
        currentAudioRouter = EZAudioRouterMenu.BLUETOOTH;
        // Skips the SCO start when the link is already connected.
        if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            startBluetoothScoWithScoOn();
        }
        setSpeakerOn(false);
        if (check) startCheck();
    }

    public void changeToHeadset() {
        // Picks normal mode when a wired headset is plugged in; otherwise it uses communication
        // mode with the speaker off, which leaves output on the earpiece.
        changeToHeadset(true, isHeadphonesPlugged() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION, false);
    }

    public void changeToHeadset(boolean check, int mode, boolean isBluetooth) {
        if (mAudioManager == null) {
            return;
        }
        logger(TAG, "切到有线耳机或听筒  checkMode:" + check);
        mAudioManager.setMode(mode);
        // isBluetooth is true only in the timeout fallback. There the route stays BLUETOOTH and
        // SCO is left as it is.
        if (!isBluetooth) {
            currentAudioRouter = EZAudioRouterMenu.HEADSET;
            stopBluetoothScoWithScoOff();
        }
        setSpeakerOn(false);
        if (check) startCheck();
    }

    private void logger(String tag, String message) {
        LogUtil.d(tag, message);
    }

    AudioManager.OnAudioFocusChangeListener focusChangeListener;
    AudioFocusRequest audioFocusRequest;

    public int requestAudioFocus() {
        if (mAudioManager != null) {
            // Each call makes a new listener that replaces the last one, so releaseAudioFocus can
            // only give up the most recent request. The listener only logs.
            focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    logger(TAG, "focusChange:" + focusChange);
                    switch (focusChange) {
                        default:
                            break;
                    }
                }
            };
            // Below API 26 it asks for permanent focus on the voice-call stream. From API 26 on it
            // asks for transient focus with voice-communication attributes and accepts delayed
            // gain, so AUDIOFOCUS_REQUEST_DELAYED can also be returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();
                try {
                    return mAudioManager.requestAudioFocus(audioFocusRequest);
                } catch (Exception e) {
                    // Any failure from the request is rethrown unchecked to the caller.
                    throw new RuntimeException(e);
                }
            }
        }
        // -1 means there is no AudioManager, because init has not run or release has already run.
        return -1;
    }

    public int releaseAudioFocus() {
        // Returns the framework's abandon result for the request made on this API level. It
        // returns -1 when there is no AudioManager or when no matching request was stored.
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (focusChangeListener != null) {
                    return mAudioManager.abandonAudioFocus(focusChangeListener);
                }
            } else if (audioFocusRequest != null) {
                return mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            focusChangeListener = null;
            audioFocusRequest = null;
        }
        return -1;
    }

    /**
     * Turns device broadcasts into route changes, SCO state updates and listener notifications.
     */
    EZHeadsetReceiver headsetReceiver = new EZHeadsetReceiver() {
        @Override
        protected void onDeviceChanged(Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            // Every extra is read with a default, so -1 (or 0 for "state") in the log means that
            // extra was absent.
            logger(TAG, "action:" + intent.getAction() + ",state:" + intent.getIntExtra("state", 0) +
                    ",EXTRA_SCO_AUDIO_STATE:" + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) +
                    ",EXTRA_CONNECTION_STATE:" + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) +
                    ",extraState:" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) +
                    ",BluetoothProfile_extraState:" + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) +
                    ",EXTRA_PREVIOUS_STATE:" + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1));
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // In ACTION_HEADSET_PLUG, a state of 0 means unplugged and 1 means plugged.
                    // Here Bluetooth is judged with isBluetoothConnect, which needs a connected
                    // adapter with SCO support.
                    if (intent.getIntExtra("state", 0) == 0) {
                        // 拔出
                        // 检查蓝牙耳机,有就切蓝牙耳机逻辑,没有去扬声器,
                        // 比如通话上下文中,耳机有,蓝牙耳机有,突然拔了耳机,是切回蓝牙的,需要继续判断
                        routeEvent(isBluetoothConnect(), false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        routeEvent(isBluetoothConnect(), true);
                    }

                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Of the adapter state changes, only STATE_OFF is acted on; it re-evaluates
                    // with Bluetooth treated as absent.
                    int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (extraState) {
                        case BluetoothAdapter.STATE_OFF:
                            // 蓝牙关闭成功。
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                    }
                    break;

                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // This action is registered but causes no action here.
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    int scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // The raw value is stored before the switch, so that the route methods and the
                    // retry loop see every update, including ERROR or -1.
                    currentAudioScoState = scoAudioState;
                    logger(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED:scoAudioState = " + scoAudioState);
                    // AudioManager.SCO_AUDIO_STATE_CONNECTED，可以使用。
                    // AudioManager.SCO_AUDIO_STATE_CONNECTING，设置过程中
                    // AudioManager.SCO_AUDIO_STATE_DISCONNECTED，连接失败或经断开
                    // AudioManager.SCO_AUDIO_STATE_ERROR 连接失败或经断开
                    switch (scoAudioState) {
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            // 但是这个状态不一定是之前没有,也可能是之前连接的突然中断导致的,
                            // 如果此时开启通话,会走Connecting回调的,所以这里加一个次数判断,防止死循环操作
                            // 达到检查次数之后,检查如果是蓝牙播放的,但是播放状态断连了,再重新切换一下,防止自动断连了
                            if (currentCheckTimes.get() >= checkTimes &&
                                    currentAudioRouter == EZAudioRouterMenu.BLUETOOTH &&
                                    isBlueToothHeadsetConnected(context)
                            ) {
                                logger(TAG, "使用过程中 sco 模式中突然中断,蓝牙耳机还在连接,重新尝试切换");
                                changeToBluetooth();
                                currentCheckTimes.set(checkTimes - 1);
                            }
                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                            // When SCO comes up but the chosen route is not Bluetooth, SCO is
                            // stopped. For the speaker route, the speaker is reapplied without
                            // starting a new loop.
                            if (currentAudioRouter != EZAudioRouterMenu.BLUETOOTH) {
                                stopBluetoothScoWithScoOff();
                                if (currentAudioRouter == EZAudioRouterMenu.SPEAKER) {
                                    changeToSpeaker(false);
                                }
                            }
                            break;
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    int a2dpAudioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    switch (a2dpAudioState) {
                        // 蓝牙耳机连接状态
                        case BluetoothProfile.STATE_CONNECTED:
                            routeEvent(isBlueToothHeadsetConnected(context), isHeadphonesPlugged());
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                    }
                    break;

                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    // Calls listeners directly instead of through routerEvent, so the stored
                    // device state is unchanged and every repeat of this broadcast notifies
                    // listeners again.
                    for (EZRouterEvent ezRouterEvent : routerEventList) {
                        ezRouterEvent.onAudioBecomingNoisy();
                    }
                    break;
            }
        }
    };
}
