package com.proxy.ivan.core;

import com.proxy.ivan.IvanService;

/**
 * 连接引擎：
 * 负责不同连接模式的实现。
 */
public interface ConnectEngine {

	/**
	 * attach must precede start; the engine reports states through the listener given here.
	 */
	void attach(ProxyConfig config, IvanService service, ProxyStateListener listener);

	void start();

	void stop();

	void reconnect();
}
