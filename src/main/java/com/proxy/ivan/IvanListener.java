/*
 * Callback through which the SDK reports each proxy state change together with its error.
 */
package com.proxy.ivan;

/**
 * 代理状态回调，在主线程调用：0 断开，1 连接中，2 已连接，3 断开中。
 */
public interface IvanListener {
	void proxyState(int code, IvanError error);
}
