/*
 * The VpnService that the system runs for the SDK. onCreate builds a ServiceCore and registers its
 * state listener, and bind, start, destroy and revoke are all forwarded to that core. Android's
 * own VPN bind goes to the framework instead.
 */
package com.proxy.ivan;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import com.proxy.ivan.core.ServiceCore;

/**
 * VPN 后台服务，生命周期交给 ServiceCore。
 */
public class IvanService extends VpnService {

	private ServiceCore core;

	@Override
	public void onCreate() {
		super.onCreate();
		core = new ServiceCore(this);
		core.registerStateListener();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The system binds with the VpnService action to reach onRevoke; the SDK binds for the engine.
		if (SERVICE_INTERFACE.equals(intent.getAction())) {
			return super.onBind(intent);
		}
		return core.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return core.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		core.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRevoke() {
		core.onRevoke();
		super.onRevoke();
	}

	/**
	 * Builder is an inner class of VpnService, so only a service instance can create one; this
	 * hands it to callers.
	 */
	public Builder createVpnBuilder() {
		return new Builder();
	}
}
