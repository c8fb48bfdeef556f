package com.galnelix.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity the SDK was last initialized with, weakly, as the providers hold theirs.
 */
public final class AdToAppContext {

	private static WeakReference<Activity> sActivity;

	public static void setContext(Activity activity) {
		sActivity = new WeakReference<Activity>(activity);
	}

	public static Activity getActivity() {
		return sActivity.get();
	}
}
