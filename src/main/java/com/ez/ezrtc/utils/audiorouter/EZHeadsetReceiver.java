/*
 * Registers itself for headset-plug, Bluetooth adapter, A2DP, SCO audio and becoming-noisy
 * broadcasts and passes each Intent to the abstract onDeviceChanged. register and unregister are
 * synchronized and guarded by one flag, so repeated calls do nothing.
 */
package com.ez.ezrtc.utils.audiorouter;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 通用设备(耳机、蓝牙等)监听的广播,需要跟随生命周期管理
 */
public abstract class EZHeadsetReceiver extends BroadcastReceiver {
    private boolean mIsRegistered = false;
    private Context mContext;

    /**
     * 注册广播
     */
    public synchronized void register(Context context) {
        if (!mIsRegistered) {
            mIsRegistered = true;
            // The context is kept so that unregister can use the same one.
            mContext = context;
            registerDeviceReceiver();
        }
    }

    /**
     * 注册广播
     */
    private void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // No scheduler is given, so onReceive runs on the main thread.
        mContext.registerReceiver(this, filter);
    }

    /**
     * 取消注册广播
     */
    public synchronized void unregister() {
        if (mIsRegistered) {
            mIsRegistered = false;
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Final, so subclasses handle only onDeviceChanged.
        onDeviceChanged(intent);
    }

    /**
     * 设备(耳机、蓝牙等)广播监听处理
     */
    protected abstract void onDeviceChanged(Intent intent);
}
