/*
 * Mutable bag of package-private fields for one connection: mode, server, credentials, device
 * identity, allowed and disallowed packages, two DNS servers, local and server IPs, and the MTU.
 */
package com.proxy.ivan.core;

import com.proxy.ivan.IvanConnectMode;

/**
 * 一次连接的配置，由 IvanVpnImpl 填写，交给连接引擎。
 */
class ProxyConfig {
	IvanConnectMode connectMode;
	String serverAddr;
	String serverName;
	String username;
	String password;
	String deviceSn;
	String deviceType;
	String imei;
	String oem;
	String sessionId;
	Long vipTime;
	Long uid;
	boolean logEnable;
	String allowedPackages;
	String disallowedPackages;
	String dns1;
	String dns2;
	String localIp;
	String serverIp;
	int mtu;
	// V2Ray 模式的网卡地址
	String address;
}
