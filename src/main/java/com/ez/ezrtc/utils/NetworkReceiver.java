/*
 * Wraps a connectivity BroadcastReceiver that reports the active network type to one listener. The
 * constructor builds a filter for CONNECTIVITY_ACTION and an anonymous receiver that forwards each
 * broadcast to networkReceiver. registerReceiver and unregisterReceiver attach and detach it on
 * the application context, and isRegistered makes repeated calls do nothing. On each broadcast the
 * listener gets TYPE_WIFI, TYPE_MOBILE, or -1 when there is no connected network or the type is
 * any other kind.
 */
package com.ez.ezrtc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ez.baselib.utils.LogUtil;

public class NetworkReceiver {

	private final static String TAG = "EZRTC";
	private final BroadcastReceiver mReceiver;
	private final IntentFilter mFilter;
	/**
	 * Set only after the platform call returns without throwing, so register and unregister stay
	 * paired.
	 */
	private boolean isRegistered;
	private Context context;
	private NetworkListener networkListener;

	public void setNetworkListener(NetworkListener networkListener) {
		this.networkListener = networkListener;
	}

	public NetworkReceiver(Context context) {
		this.context = context;
		mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				networkReceiver(context, intent);
			}
		};
	}

	private void networkReceiver(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			LogUtil.i(TAG, "CONNECTIVITY_ACTION");
			// 获取连接的网络信息
			int netType = -1;
			// A null result means no active network, so netType keeps its -1.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					//具备网络连接
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						//wifi
						netType = ConnectivityManager.TYPE_WIFI;
						LogUtil.i(TAG, "当前WiFi连接可用 ");
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						//移动网络
						netType = ConnectivityManager.TYPE_MOBILE;
						LogUtil.i(TAG, "当前移动网络连接可用 ");
					}
				} else {
					//不具备网络连接
					LogUtil.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
				}
				LogUtil.d(TAG, "info.getTypeName()" + info.getTypeName());
				LogUtil.d(TAG, "getState()" + info.getState());
				LogUtil.d(TAG, "getDetailedState()" + info.getDetailedState().name());
				LogUtil.d(TAG, "getDetailedState()" + info.getExtraInfo());
			} else {
				LogUtil.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
			}
			// The listener is called even when netType is still -1, such as with no network or
			// with a connected network that is neither WiFi nor mobile.
			if (networkListener != null) {
				networkListener.onNetworkType(netType);
			}
		}
	}

	public void registerReceiver() {
		try {
			if (!isRegistered) {
				// Registers on the application context rather than the context passed in, and
				// unregistering must use that same context.
				context.getApplicationContext().registerReceiver(mReceiver, mFilter);
				isRegistered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterReceiver() {
		try {
			if (isRegistered) {
				context.getApplicationContext().unregisterReceiver(mReceiver);
				isRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface NetworkListener {
		public void onNetworkType(int type);
	}
}
