package com.galnelix.logger;

import android.util.Log;

/**
 * The SDK's own log; it writes only while logEnabled is true (null counts as false).
 */
public final class AdsATALog {

	public static Boolean logEnabled = false;

	public static void i(String message) {
		if (Boolean.TRUE.equals(logEnabled)) {
			Log.i("AdToAppSDK", message);
		}
	}
}
