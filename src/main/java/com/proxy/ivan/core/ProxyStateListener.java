/*
 * Callback receiving an integer state code with its error object.
 */
package com.proxy.ivan.core;

import com.proxy.ivan.IvanError;

/**
 * 代理状态变化
 */
public interface ProxyStateListener {
    void onStateChanged(int state, IvanError error);
}
