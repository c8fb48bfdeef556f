package com.galnelix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the SDK's local string storage, both through the activity in AdToAppContext.
 */
public final class Utilities {

	private static final String PREFERENCES = "adtoapp.sdk";

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) AdToAppContext.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void saveStringLocalData(String key, String value) {
		AdToAppContext.getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * Returns "" for a key never saved.
	 */
	public static String readStringLocalData(String key) {
		return AdToAppContext.getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}
}
