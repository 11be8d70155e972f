/*
 * Holds the VPN service's state behind the binder the service hands out: the current engine, its
 * config, and the state listener set by the client. startEngine picks an engine by connect mode,
 * attaches config, service and listener, starts it, and enables reconnects on network changes.
 * stopEngine stops the engine and removes that network listener. Core-library updates registered
 * through registerStateListener reach the same listener, with code as the state and flag as the
 * error code.
 */
package com.proxy.ivan.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.proxy.ivan.IvanConnectMode;
import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanService;

import ivan2.Ivan2;
import ivan2.StateListener;

/**
 * Android VpnService 生命周期都在这里的 service对象中
 */
public class ServiceCore {
	private IvanService service;

	/**
	 * 代理引擎，一个连接代理服务器的实现
	 */
	private ConnectEngine engine;
	protected ProxyConfig config;

	private ProxyStateListener listener;

	/**
	 * A single binder per instance, so every bind gets the same object and shares this core's
	 * fields.
	 */
	private ServiceBinder binder = new ServiceBinder();

	private static final String logTag = "g";

	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * @param service IvanService 实例
	 */
	public ServiceCore(IvanService service) {
		this.service = service;
	}

	public void registerStateListener() {
		Ivan2.setStateListener(new StateListener() {
			@Override
			public void updateConnect(long code, long flag, String msg) {
				if (listener != null) {
					listener.onStateChanged((int) code,
							new IvanError((int) flag, msg));
				}
			}
		});

	}

	private void notifyState(int state, int code, String msg) {
		if (listener != null)
			listener.onStateChanged(state, new IvanError(code, msg));
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_REDELIVER_INTENT;
	}

	public void onDestroy() {
		Log.e(logTag, "onDestroy");
	}

	public void onRevoke() {
		Log.e(logTag, "onRevoke");
	}

	class ServiceBinder extends Binder {

		void setListener(ProxyStateListener listener) {
			ServiceCore.this.listener = listener;
		}

		void stopEngine() {
			if (engine != null) {
				engine.stop();
				// A stopped engine is not reconnected on a network change; startEngine sets the
				// listener again.
				NetworkUtils.updateListener(null);
			}
		}

		void startEngine(ProxyConfig config) {
			ServiceCore.this.config = config;

			if (config.connectMode == IvanConnectMode.VPN_NORMAL_MODE) {
				engine = new VpnEngine();
				// The listener is captured at attach time, so a later setListener does not reach
				// an engine already started.
				engine.attach(ServiceCore.this.config, service, listener);
				engine.start();
			} else if (config.connectMode == IvanConnectMode.V2RAY_MODE) {
				engine = new V2rayController();
				engine.attach(ServiceCore.this.config, service, listener);
				engine.start();
			} else {
				// Unsupported modes report state 0 with code -1 and leave any previous engine in
				// place, and the network listener is still set below.
				ServiceCore.this.notifyState(0, -1, "不支持");
			}
			NetworkUtils.updateListener(networkListener);
		}

		void reconnect() {
			if (engine != null) {
				engine.reconnect();
			}
		}
	}


	//网络变化监听
	private NetworkUtils.NetworkListener networkListener = new NetworkUtils.NetworkListener() {
		@Override
		public void onNetworkChanged(NetworkUtils.NetworkState state) {
			DebugLog.log(state.toString());

			// A loss of connectivity does nothing; any other network state restarts the current
			// engine.
			if (state == NetworkUtils.NetworkState.NETWORK_NO)
				return;

			if (engine != null) {
				engine.reconnect();
			}
		}

		@Override
		public void onNetworkLost() {

		}
	};
}
