/*
 * Declares every call an app makes on the SDK: version queries, init, the setters for credentials,
 * device identity, package lists, DNS and mode, then start, stop, reconnect, and the listener that
 * receives state changes. getInstance ties the abstract API to the one IvanVpnImpl.
 */
package com.proxy.ivan;

import android.content.Context;

import com.proxy.ivan.core.IvanVpnImpl;

/**
 * SDK 入口：getInstance() 给出唯一的实现。
 */
public abstract class IvanVpn {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static IvanVpn instance;

	/**
	 * synchronized so that two threads calling for the first time at once can't each create an
	 * IvanVpnImpl.
	 */
	public static synchronized IvanVpn getInstance() {
		if (instance == null) {
			instance = new IvanVpnImpl();
		}
		return instance;
	}

	public abstract long getVersionCode();

	public abstract String getVersionName();

	public abstract void init(Context context);

	public abstract void enableProxy();

	public abstract void stopProxy();

	public abstract void setUsername(String username);

	public abstract void setPassword(String password);

	public abstract void setConnectMode(IvanConnectMode mode);

	public abstract void setLogEnable(Boolean enable);

	public abstract void setDeviceSn(String deviceSn);

	public abstract void setDeviceType(String deviceType);

	public abstract void setImei(String imei);

	public abstract void setVipTime(Long vipExpireAt);

	public abstract void setUid(Long uid);

	public abstract void setAllowedPackages(String packageName);

	public abstract void setDisAllowedPackages(String packageName);

	public abstract void startProxy(String serverAddr);

	public abstract void setDNS(String dns);

	public abstract void setOem(String oem);

	public abstract void setSessionID(String sessionID);

	public abstract void startProxy(String serverAddr, String username, String password);

	public abstract void startProxy(String serverAddr, String serverName, String username, String password);

	public abstract void reconnect();

	public abstract String getProxyIP();

	public abstract void setProxyListener(IvanListener listener);
}
