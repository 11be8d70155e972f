/*
 * Static holder for the Application context and the activity currently in front. setContext stores
 * the application and registers a lifecycle tracker, which records the front activity on resume
 * and clears it on pause. getSessionName reads the app label through the stored context, so
 * setContext must run before getContext or getSessionName return anything useful.
 */
package com.proxy.ivan.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用上下文、前台 Activity 和 VPN 会话名。
 */
public final class AppContext {

	private static Context context;

	private static Activity activity;

	private static final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity resumed) {
			activity = resumed;
		}

		@Override
		public void onActivityPaused(Activity paused) {
			// Clears the field only if the paused activity is still the one recorded, so a late
			// pause of an older activity can't erase a newer resumed one.
			if (activity == paused) {
				activity = null;
			}
		}

		@Override
		public void onActivityCreated(Activity a, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity a) {
		}
	};

	static void setContext(Context context) {
		Application application = (Application) context.getApplicationContext();
		// The tracker is registered only when the stored application changes, so repeated init
		// calls on the same application register it once.
		if (AppContext.context != application) {
			application.registerActivityLifecycleCallbacks(activityTracker);
		}
		AppContext.context = application;
	}

	static Context getContext() {
		return context;
	}

	/**
	 * The activity in front, or null when none has resumed since init.
	 */
	static Activity getActivity() {
		return activity;
	}

	/**
	 * The VPN session is named after the app.
	 */
	static String getSessionName() {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
