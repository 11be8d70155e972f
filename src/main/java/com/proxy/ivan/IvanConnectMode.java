/*
 * Chooses how a connection is made: a normal VPN or a V2Ray tunnel.
 */
package com.proxy.ivan;

public enum IvanConnectMode {
	VPN_NORMAL_MODE,
	V2RAY_MODE
}
