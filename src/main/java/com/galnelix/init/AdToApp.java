/*
 * A process-wide singleton that starts interstitials. It records the activity and ad type, then
 * splits the manifest key into id and password. It fetches provider parameters asynchronously and
 * has InterstitialAdsManager build its priority lists from the answer. A successful answer is
 * cached, and a failed fetch falls back to the cache. Every other public method forwards to the
 * manager or reads an InitializationStatus flag.
 */
package com.galnelix.init;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.galnelix.requests.JsonLoader;
import com.galnelix.requests.ProviderAdCallback;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for interstitials. Initialization mirrors BannerAdContainer's: the key
 * "id:password" from the manifest's adtoapp.sdk.key, the providers from the credentials server,
 * or from the cache when the server fails. The second argument of initializeSDK is the ad type
 * ("All", "Image" or "Video") handed to InterstitialAdsManager.
 */
public final class AdToApp implements AdToAppInterface {

	/**
	 * Created on the first getInstance call and then reused for the whole process.
	 */
	private static AdToApp instance;

	public static AdToApp getInstance() {
		if (instance == null) instance = new AdToApp();
		return instance;
	}

	@Override
	public void initializeSDK(final Activity activity, final String adType) {
		// Must come first, because Utilities and the local storage calls below reach the activity
		// through AdToAppContext.
		AdToAppContext.setContext(activity);
		// The ad type is stored before any provider list is built.
		InterstitialAdsManager.setmAdType(adType);
		try {
			// A manifest without meta-data makes ai.metaData null, and a missing key makes appKey
			// null. Either case ends in the NullPointerException catch, which only logs.
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			final String appKey = ai.metaData.getString("adtoapp.sdk.key");

			if (Utilities.isNetworkConnected()) {
				// Only the first two pieces are taken: "abc:xyz" gives id "abc" and password
				// "xyz", and in "a:b:c" the "c" is ignored.
				Scanner scan = new Scanner(appKey);
				scan.useDelimiter(":");
				String userId = scan.next();
				String userPassword = scan.next();
				scan.close();
				AdsATALog.i("#ADTOAPPSDK INTERSTITIAL INITIALIZATION STARTED...");

				// These callbacks run later on the main thread, after initializeSDK has returned.
				ProviderAdCallback callbackJsonLoader = new ProviderAdCallback() {

					@Override
					public void onTaskDone(JSONObject response) {
						// Saved before the lists are built, so a later failed fetch can read this
						// answer back in onTaskError.
						Utilities.saveStringLocalData("providerParams", response.toString());
						Utilities.saveStringLocalData("appKey", appKey);
						AdsATALog.i("#GETTING INTERSTITIAL PROVIDER PARAMS FROM THE SERVER...");
						InterstitialAdsManager.getInstance().createProviderPriorityLists(response, activity);
					}

					@Override
					public void onTaskError(String errorResult) {
						AdsATALog.i("WARNING: NO CONNECTION TO THE SERVER. READING PARAMS FROM CACHE...");
						try {
							// If the cached text does not parse, the catch only prints, and no
							// provider lists are built.
							JSONObject jObject = new JSONObject(Utilities.readStringLocalData("providerParams"));
							InterstitialAdsManager.getInstance().createProviderPriorityLists(jObject, activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};

				// Starts the background request and returns immediately; nothing in this method
				// sets isSDKInitialized to true.
				new JsonLoader(callbackJsonLoader, InterstitialAdsManager.formActualCredentialsUrl(activity.getApplicationContext()), userId, userPassword).execute();
			} else {
				// When offline, no request is made and no cache is read; only the key is kept.
				InitializationStatus.isSDKInitialized = false;
				Utilities.saveStringLocalData("appKey", appKey);
				AdsATALog.i("!!!WARNING: AdToAppSDK INTERSTITIALS ARE NOT INITIALIZED. NO INTERNET CONNECTION.");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AdToAppSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("AdToAppSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}

	@Override
	public void initializeSDK(Activity thisActivity, String adType, Boolean isLoggingNecessary) {
		// The flag is set before delegating, so the initialization's own messages already follow
		// it.
		AdsATALog.logEnabled = isLoggingNecessary;
		initializeSDK(thisActivity, adType);
	}

	@Override
	public void showInterstitial() {
		InterstitialAdsManager.getInstance().showInterstitial();
	}

	@Override
	public void showInterstitial(String type) {
		InterstitialAdsManager.getInstance().showInterstitial(type);
	}

	@Override
	public boolean isSDKInitialized() {
		return InitializationStatus.isSDKInitialized;
	}

	@Override
	public boolean isLoggingEnabled() {
		// logEnabled is a Boolean that can be null; equals with TRUE counts null as false.
		return Boolean.TRUE.equals(AdsATALog.logEnabled);
	}

	@Override
	public boolean isBannerAvailable() {
		// These flags are written by callbacks, so a value read now can change later.
		return InitializationStatus.isBannerAvailable;
	}

	@Override
	public boolean isVideoInterstitialAvailable() {
		return InitializationStatus.isVideoInterstitialAvailable;
	}

	@Override
	public boolean isImageInterstitialAvailable() {
		return InitializationStatus.isImageInterstitialAvailable;
	}
}
