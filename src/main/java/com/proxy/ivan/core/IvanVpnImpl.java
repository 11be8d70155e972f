/*
 * Implements the public proxy API by collecting settings into one ProxyConfig and handing it to
 * the bound background service, which runs the connection engine. init must come first: it stores
 * the context, binds the service, builds the default config and registers the permission receiver,
 * so setters called before init hit a null config. startProxy checks the network and VPN
 * permission, then connect validates the config and calls startEngine. When permission must be
 * requested, the receiver resumes at connect. Every state goes through notifyState, which posts it
 * to the listener on the main thread.
 */
package com.proxy.ivan.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.proxy.ivan.IvanActivity;
import com.proxy.ivan.IvanConnectMode;
import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanListener;
import com.proxy.ivan.IvanService;
import com.proxy.ivan.IvanVpn;

import ivan2.Ivan2;

public class IvanVpnImpl extends IvanVpn {

	/**
	 * Created by createConfig and changed in place by the setters; the same object is passed to
	 * the engine, so setter calls after start change what the running engine reads.
	 */
	private ProxyConfig config;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Null until the binding completes; until then stopProxy, reconnect and connect skip the
	 * service without error.
	 */
	private ServiceCore.ServiceBinder serviceBinder;

	private IvanListener listener;

	public IvanVpnImpl() {
		///打印 versionCode
		DebugLog.log("versionCode: " + Ivan2.getVersionCode());
	}

	@Override
	public long getVersionCode() {
		return Ivan2.getVersionCode();
	}

	@Override
	public String getVersionName() {
		return Ivan2.getVersion();
	}

	@Override
	public void init(Context context) {
		AppContext.setContext(context);
		NetworkUtils.init(context);

		this.initVpn();
	}

	/**
	 * 服务绑定状态监听
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the in-process binder from ServiceCore.onBind; the listener set
			// here forwards each engine and core state into notifyState.
			serviceBinder = (ServiceCore.ServiceBinder) service;
			serviceBinder.setListener(new ProxyStateListener() {
				@Override
				public void onStateChanged(int state, IvanError error) {
					notifyState(state, error);

				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 授权结果监听
	 */
	private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;
			// Any result other than RESULT_OK, including a missing extra (RESULT_CANCELED), is
			// reported as error 30001.
			if (intent.getAction().equals("com.proxy.sosdk.req_vpn_permission")) {
				int result = intent.getIntExtra("result_code", Activity.RESULT_CANCELED);
				if (result == Activity.RESULT_OK) {
					connect();
				} else {
					notifyState(0, new IvanError(30001, "vpn功能未开启"));
				}

			}
		}
	};

	private void initVpn() {
		try {
			Ivan2.initProxy();
		} catch (Exception ex) {
			DebugLog.log(ex.getMessage());
		}

		//绑定vpn后台服务
		Intent serviceIntent = new Intent(AppContext.getContext(), IvanService.class);
		// The binder arrives later and asynchronously in onServiceConnected, so a start right
		// after init can find it still null.
		AppContext.getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		this.createConfig();

		//注册开启vpn权限请求回调
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.proxy.sosdk.req_vpn_permission");
		// On API 33 and later the flag marks the receiver not exported, so only the app's own
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AppContext.getContext().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppContext.getContext().registerReceiver(permissionReceiver, filter);
		}
	}

	private void createConfig() {
		this.config = new ProxyConfig();
		// Defaults are normal VPN mode, a fixed DNS and local address, and MTU 1500; VpnEngine
		// overwrites local IP, DNS and MTU with server values after authentication.
		this.config.connectMode = IvanConnectMode.VPN_NORMAL_MODE;
		this.config.dns1 = "114.114.114.114";
		this.config.localIp = "172.27.0.2";
		this.config.mtu = 1500;
	}

	@Override
	public void enableProxy() {
		Activity activity = AppContext.getActivity();
		Intent intent = VpnService.prepare(activity);
		if (intent != null) {
			IvanActivity.requestVpnPermission(activity);
		}
	}

	@Override
	public void stopProxy() {

		if (AppContext.getContext() == null)
			return;

		// State 3 is reported before the engine stops, even when the service is not bound yet.
		this.notifyState(3, new IvanError());
		if (serviceBinder != null) {
			serviceBinder.stopEngine();
		}
	}

	@Override
	public void setUsername(String username) {
		this.config.username = username;
	}

	@Override
	public void setPassword(String password) {
		this.config.password = password;
	}

	@Override
	public void setConnectMode(IvanConnectMode mode) {
		this.config.connectMode = mode;
	}

	@Override
	public void setLogEnable(Boolean enable) {
		this.config.logEnable = enable;

		DebugLog.setEnabled(enable);
	}

	@Override
	public void setDeviceSn(String deviceSn) {
		this.config.deviceSn = deviceSn;
	}

	@Override
	public void setDeviceType(String deviceType) {
		this.config.deviceType = deviceType;
	}

	@Override
	public void setImei(String imei) {
		this.config.imei = imei;
	}

	@Override
	public void setVipTime(Long vipExpireAt) {
		this.config.vipTime = vipExpireAt;
	}

	@Override
	public void setUid(Long uid) {
		this.config.uid = uid;
	}

	@Override
	public void setAllowedPackages(String packageName) {
		this.config.allowedPackages = packageName;
	}

	@Override
	public void setDisAllowedPackages(String packageName) {
		this.config.disallowedPackages = packageName;
	}

	@Override
	public void startProxy(String serverAddr) {

		// The address is stored before the network check, so it stays in the config even when this
		// call returns early.
		this.config.serverAddr = serverAddr;

		//if network is not available, return
		if (!NetworkUtils.isNetworkAvailable()) {
			this.notifyState(0, new IvanError(-1, "网络未连接"));
			return;
		}

		Context context = AppContext.getContext();
		Intent intent = VpnService.prepare(context);

		// A non-null intent means permission is still missing; the connection then waits for the
		// receiver's RESULT_OK broadcast instead of starting now.
		if (intent != null) {
			IvanActivity.requestVpnPermission(AppContext.getContext());
		} else {
			this.connect();
		}
	}

	@Override
	public void setDNS(String dns) {
		this.config.dns1 = dns;
	}

	@Override
	public void setOem(String oem) {
		this.config.oem = oem;
	}

	@Override
	public void setSessionID(String sessionID) {
		this.config.sessionId = sessionID;
	}

	@Override
	public void startProxy(String serverAddr, String username, String password) {
		// The overloads chain: the four-argument form adds serverName, this one adds credentials,
		// and both end in the one-argument startProxy.
		this.config.username = username;
		this.config.password = password;
		this.startProxy(serverAddr);
	}

	@Override
	public void startProxy(String serverAddr, String serverName, String username, String password) {
		this.config.serverName = serverName;
		this.startProxy(serverAddr, username, password);
	}

	@Override
	public void reconnect() {
		if (AppContext.getContext() == null)
			return;

		if (serviceBinder != null) {
			serviceBinder.reconnect();
		}
	}

	private boolean isConfigValid() {
		// Checks run in the order address, username, password; only the first missing value is
		// reported, each with code 30001.
		if (this.config.serverAddr == null || this.config.serverAddr.equals("")) {
			this.notifyState(0, new IvanError(30001, "代理地址不能为空"));
			return false;
		}
		if (this.config.username == null || this.config.username.equals("")) {
			this.notifyState(0, new IvanError(30001, "用户名不能为空"));
			return false;
		}
		if (this.config.password == null || this.config.password.equals("")) {
			this.notifyState(0, new IvanError(30001, "密码不能为空"));
			return false;
		}
		return true;
	}

	private void connect() {

		if (AppContext.getContext() == null)
			return;

		if (!this.isConfigValid())
			return;

		// State 1 is reported once validation passes, even if the binder is still null and no
		// engine starts.
		this.notifyState(1, new IvanError());

		if (serviceBinder != null) {
			serviceBinder.startEngine(this.config);
		}
	}


	private void notifyState(final int state, final IvanError error) {

		// With no listener set, states are dropped and no IP lookup runs; state 0 also triggers a
		// background outgoing-IP log.
		if (this.listener != null) {
			if (state == 0) {
				IpFetcher.fetchIp();
			}

			//切换到主线程执行 listener 的回调方法
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.proxyState(state, error);
				}
			});
		}
	}


	@Override
	public String getProxyIP() {
		// serverIp stays null until VpnEngine parses the auth reply, so before a first connection
		// the text shows null.
		return "代理IP:" + config.serverIp + "\n本地IP:" + config.localIp;
	}


	@Override
	public void setProxyListener(IvanListener listener) {
		this.listener = listener;
	}
}
