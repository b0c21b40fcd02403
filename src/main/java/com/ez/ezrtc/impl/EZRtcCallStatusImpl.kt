/*
 * Mutes an RTC room's sound and microphone when an incoming call rings, and restores them when the
 * phone goes idle again. The init block registers a PhoneStateListener. On RINGING it saves the
 * current sound and mic values, tells callSound to turn both off and sets isOnCalling. On IDLE
 * after a ringing it sends the saved values back. The two room-change methods keep the current
 * values up to date, and release() unregisters the listener.
 */
package com.ez.ezrtc.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.ez.baselib.utils.LogUtil

class EZRtcCallStatusImpl(context: Context) {
    private var mTelephonyManager: TelephonyManager? = null
    private var mPhoneStateListener: PhoneStateListener? = null


    /**
     * 当前房间声音是否开启
     */
    var curRoomSound = true
    /**
     * Current microphone state, set by onRoomMicroStateChanged or by the restore on IDLE; starts
     * false.
     */
    var curMicroState = false

    /**
     * 开启通话前的房间声音是否开启
     */
    private var beforeCallRoomSound = true
    /**
     * Microphone state captured on RINGING and sent back to callSound on the following IDLE.
     */
    private var beforeCallMicroState = false

    /**
     * True from a RINGING callback until the next IDLE; it decides whether IDLE restores anything
     * and whether room changes also overwrite the saved values.
     */
    var isOnCalling = false

    /**
     * When null, states are still tracked and saved, but nothing is muted or restored.
     */
    var callSound: RtcCallSoundListener? = null

    @Volatile
    private var released = false

    init {

        // The listener is built on the main thread because PhoneStateListener delivers callbacks
        // on the looper of the thread that creates it. Until this runs, both fields stay null; a
        // release() before it keeps it from registering anything.
        Handler(Looper.getMainLooper()).post {
            if (released) return@post
            mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            mTelephonyManager?.let {
                mPhoneStateListener = object : PhoneStateListener() {
                    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                        when (state) {
                            TelephonyManager.CALL_STATE_IDLE -> {
                                LogUtil.i("EZRtcCallStatusImpl", "call idle")
                                // Only an IDLE that follows a RINGING restores state; an IDLE with
                                // no ringing before it, or a repeated IDLE, changes nothing.
                                val ringIdle = isOnCalling
                                isOnCalling = false
                                if (ringIdle) {
                                    LogUtil.i("EZRtcCallStatusImpl", "call idle 不是从通话来的")
                                    callSound?.onCallSoundEnable(beforeCallRoomSound)
                                    callSound?.onCallSoundMicroState(beforeCallMicroState)
                                    curRoomSound = beforeCallRoomSound
                                    curMicroState = beforeCallMicroState
                                }
                            }
                            TelephonyManager.CALL_STATE_RINGING -> {
                                LogUtil.i("EZRtcCallStatusImpl", "call ringing")
                                // Example: sound on and mic off when the phone rings saves (true,
                                // false); both are then forced off, and the next IDLE sends true
                                // and false back.
                                beforeCallRoomSound = curRoomSound
                                beforeCallMicroState = curMicroState
                                callSound?.onCallSoundEnable(false)
                                callSound?.onCallSoundMicroState(false)
                                isOnCalling = true
                            }
                            else -> {
                            }
                        }
                    }
                }
                // If listen throws, the error is only logged and no call-state callbacks arrive.
                try {
                    mTelephonyManager?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("EZRtcCallStatusImpl", e.message)
                }
            }
        }
    }

    fun onRoomSoundChanged(enable: Boolean) {
        curRoomSound = enable
        LogUtil.i("EZRtcCallStatusImpl", "onRoomSoundChanged enable=$enable isOnCalling=$isOnCalling")
        // A change made during a call replaces the saved value, so IDLE restores the user's latest
        // choice instead of the pre-call one.
        if (isOnCalling) {
            beforeCallRoomSound = curRoomSound
        }
    }

    fun onRoomMicroStateChanged(enable: Boolean) {
        curMicroState = enable
        LogUtil.i("EZRtcCallStatusImpl", "onRoomMicroStateChanged enable=$enable isOnCalling=$isOnCalling")
        if (isOnCalling) {
            beforeCallMicroState = curMicroState
        }
    }

    fun release() {
        // Flag 0 stops all call-state callbacks; before setup has run, the flag keeps it from
        // registering.
        released = true
        if (mPhoneStateListener != null) {
            mTelephonyManager?.listen(mPhoneStateListener, 0)
            mTelephonyManager = null
        }
    }

    /**
     * Both methods get false on RINGING and the saved values on the IDLE that follows.
     */
    interface RtcCallSoundListener {
        fun onCallSoundEnable(enable: Boolean)

        fun onCallSoundMicroState(enable: Boolean)
    }
}
