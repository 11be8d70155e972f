/*
 * Runs the normal VPN mode. start hands credentials and device details to the core library, then a
 * worker thread authenticates and reads addresses, DNS and MTU from the JSON reply into the shared
 * config. The worker then builds and establishes a TUN interface through the service, gives its
 * descriptor to the core, and starts the proxy. Each failure reports state 0 with an error and
 * ends the thread. stop halts the core and closes the TUN; reconnect stops and then starts a new
 * worker one second later without resending the config.
 */
package com.proxy.ivan.core;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanService;

import ivan2.Config;
import ivan2.Ivan2;
import ivan2.RspMsg;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过Android VpnService的 TUN转发流量
 */
public class VpnEngine implements ConnectEngine {

	/**
	 * Weak, so the engine does not keep the service alive; buildVpn expects it to still be
	 * reachable.
	 */
	private WeakReference<IvanService> serviceRef;

	//TUN虚拟网卡
	private ParcelFileDescriptor tunFd;

	private ProxyConfig config;

	private ProxyStateListener listener;

	/**
	 * 与连接代理服务器的子线程 Thread
	 */
	private class ConnectThread extends Thread {
		public void run() {

			// 认证最多尝试3次，成功即停止
			RspMsg rspMsg = null;
			// Up to three attempts: if the first fails and the second returns code 0, the loop
			// breaks and no third request is made.
			for (int i = 0; i < 3; i++) {
				rspMsg = Ivan2.authRequest();

				if (rspMsg.getCode() == 0) {
					break;
				}
			}

			//验证失败
			if (rspMsg.getCode() != 0) {
				notifyState(0, new IvanError((int) rspMsg.getCode(), rspMsg.getMsg()));
				return;
			}

			try {
				JSONObject obj = new JSONObject(rspMsg.getData());
				// A missing key yields an empty string, and mtu defaults to 1500.
				config.localIp = obj.optString("user_ip");
				config.serverIp = obj.optString("server_ip");
				config.dns1 = obj.optString("user_dns_first");
				config.dns2 = obj.optString("user_dns_second");
				config.mtu = obj.optInt("mtu", 1500);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyState(0, new IvanError(-1, "认证json解析失败"));
				return;
			}

			VpnService.Builder builder = buildVpn();

			try {
				tunFd = builder.establish();
			} catch (Exception e) {
				notifyState(0, new IvanError(-1, "网卡创建失败"));
				return;
			}

			try {
				Ivan2.setTunF(tunFd.getFd());
			} catch (Exception e) {
				// establish gives null when the app is not prepared; an interface the core refused
				// is closed.
				DebugLog.log(e.getMessage());
				closeTun();
				notifyState(0, new IvanError(-1, "网卡创建失败"));
				return;
			}


			try {
				Log.e("IvanTunPlugin", "开始连接");
				// startProxy runs on this worker thread; the second log line is written only if it
				// returns without throwing.
				Ivan2.startProxy();
				Log.e("IvanTunPlugin", "连接成功");
			} catch (Exception e) {
				DebugLog.log(e.getMessage());

				notifyState(0, new IvanError(-1, "连接服务器失败"));
			}
		}
	}

	@Override
	public void attach(ProxyConfig config, IvanService service, ProxyStateListener listener) {
		this.serviceRef = new WeakReference<IvanService>(service);
		this.listener = listener;
		this.config = config;
	}

	@Override
	public void start() {

		try {

			//设置连接配置
			Config vpnConfig = new Config();
			vpnConfig.setServerAddr(this.config.serverAddr);
			vpnConfig.setUsername(this.config.username);
			vpnConfig.setPassword(this.config.password);
			vpnConfig.setDeviceSystem("android");
			vpnConfig.setDeviceSn(this.config.deviceSn);
			vpnConfig.setOem(this.config.oem);

			vpnConfig.setDebug(this.config.logEnable);


			Ivan2.setConfig(vpnConfig);

		} catch (Exception e) {
			notifyState(0, new IvanError(-1, e.getMessage()));
			return;
		}

		new ConnectThread().start();
	}

	@Override
	public void stop() {
		try {
			Ivan2.stopProxy();
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		}
		closeTun();
	}

	/**
	 * Closes the TUN interface, if one was established.
	 */
	private void closeTun() {
		try {
			if (tunFd != null)
				tunFd.close();
		} catch (IOException e) {
			DebugLog.log(e.getMessage());
		}
	}

	@Override
	public void reconnect() {
		this.stop();
		// The handler binds to the calling thread's looper, and the new worker relies on the
		// config the core already received in start.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ConnectThread().start();
			}
		}, 1000);
	}

	public void notifyState(int state, IvanError error) {
		if (this.listener != null)
			this.listener.onStateChanged(state, error);
	}


	/**
	 * 创建 VPN builder
	 */
	private VpnService.Builder buildVpn() {


		VpnService.Builder builder = serviceRef.get().createVpnBuilder();

		builder.setMtu(this.config.mtu);

		builder.addAddress(this.config.localIp, 16);
		builder.addRoute("0.0.0.0", 0);

		// Package names are comma-separated, and the per-app calls need API 21. The first unknown
		// name throws out of the loop, so the names after it are not added.
		if (!"".equals(this.config.allowedPackages) && this.config.allowedPackages != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					List<String> list = Arrays.asList(this.config.allowedPackages.split(","));
					for (String s : list) {
						builder.addAllowedApplication(s.trim());
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("IvanTunPlugin", e.getMessage());
				}
			}
		}
		if (!"".equals(this.config.disallowedPackages) && this.config.disallowedPackages != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					List<String> list = Arrays.asList(this.config.disallowedPackages.split(","));
					for (String s : list) {
						// Here every space is removed rather than only trimmed at the ends, and
						// any exception is caught.
						builder.addDisallowedApplication(s.replaceAll(" ", ""));
					}
				} catch (Exception e) {
					Log.e("IvanTunPlugin", e.getMessage());
				}
			}
		}


		builder.addDnsServer(this.config.dns1);
		// dns1 is always added, and dns2 only when it is non-empty.
		if (!TextUtils.isEmpty(this.config.dns2))
			builder.addDnsServer(this.config.dns2);


		// 设置session名字
		builder.setSession(AppContext.getSessionName());

		return builder;
	}
}
