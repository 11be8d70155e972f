/*
 * Wraps ConnectivityManager for the core. init keeps the manager and registers one default-network
 * callback, which forwards changes to whichever NetworkListener updateListener set last.
 * getNetworkState maps the active network to wifi, mobile, other or none. init must run before
 * isNetworkAvailable or getNetworkState, since both use the stored manager.
 */
package com.proxy.ivan.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * 网络状态：查询当前网络，并把系统的网络变化转给一个监听。
 */
final class NetworkUtils {

	enum NetworkState {
		NETWORK_NO,
		NETWORK_WIFI,
		NETWORK_MOBILE,
		NETWORK_OTHER
	}

	interface NetworkListener {
		void onNetworkChanged(NetworkState state);

		void onNetworkLost();
	}

	private static ConnectivityManager connectivityManager;

	private static NetworkListener listener;

	private static final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			// Events that arrive before updateListener sets a listener are dropped.
			if (listener != null) {
				// The state is read afresh from the active network rather than from the network
				// passed in.
				listener.onNetworkChanged(getNetworkState());
			}
		}

		@Override
		public void onLost(Network network) {
			if (listener != null) {
				// A loss is reported as a NETWORK_NO change first, then as a separate
				// onNetworkLost.
				listener.onNetworkChanged(NetworkState.NETWORK_NO);
				listener.onNetworkLost();
			}
		}
	};

	static void init(Context context) {
		// On a second init the same callback object is unregistered first, because
		// ConnectivityManager refuses to register an object that is already registered.
		if (connectivityManager != null) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.registerDefaultNetworkCallback(networkCallback);
	}

	static boolean isNetworkAvailable() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static NetworkState getNetworkState() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkState.NETWORK_NO;
		}
		// For example, a connected wifi network gives NETWORK_WIFI, while an ethernet network
		// falls to the default and gives NETWORK_OTHER.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkState.NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkState.NETWORK_MOBILE;
			default:
				return NetworkState.NETWORK_OTHER;
		}
	}

	static void updateListener(NetworkListener networkListener) {
		listener = networkListener;
	}
}
