/*
 * Gates error-level log output under one tag behind a static switch, on by default.
 */
package com.proxy.ivan.core;

import android.util.Log;

final class DebugLog {
	/**
	 * 日志是否开启
	 */
	private static boolean enabled = true;

	static void log(String string) {
		if (enabled) {
			Log.e("IVAN_LOG", string);
		}
	}

	static void setEnabled(boolean enabled) {
		DebugLog.enabled = enabled;
	}
}
