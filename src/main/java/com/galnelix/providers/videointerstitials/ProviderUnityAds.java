/*
 * Wraps the Unity Ads SDK as one video interstitial provider. initializeUnityAds runs on the UI
 * thread, initializes the SDK with EventsDelegate as listener and selects the zone. showAd plays a
 * video only when the SDK reports it can. Fetch results set or clear the shared
 * InitializationStatus flag, and a failed fetch also asks InterstitialAdsManager to move to the
 * next video provider.
 */
package com.galnelix.providers.videointerstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.lang.ref.WeakReference;

public final class ProviderUnityAds {

    private static InterstitialAdsManager adsManager = InterstitialAdsManager.getInstance();

    private static EventsDelegate eventsDelegate = new EventsDelegate();

    private static WeakReference<Activity> sActivity;

    public static void initializeUnityAds(Activity activity, final String gameID, final String zone) {
        sActivity = new WeakReference<Activity>(activity);

        try {
            // Only failures while posting are caught; exceptions inside run() happen later on the
            // UI thread, outside this try.
            sActivity.get().runOnUiThread(new Runnable() {

              @Override
                public void run() {
                    UnityAds.init(sActivity.get(), gameID, eventsDelegate);

                    UnityAds.setZone(zone);

                    AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) INSTANTIATED");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAd() {
        // Both SDK checks must pass; otherwise the call is skipped silently and no other provider
        // is tried.
        if(UnityAds.canShow() && UnityAds.canShowAds()) {
           UnityAds.show();
        }
    }


    static class EventsDelegate implements IUnityAdsListener {

        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoCompleted(String rewardItemKey, boolean skipped) {

        }

        @Override
        public void onFetchCompleted() {
            InitializationStatus.isVideoInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) AD AVAILABLE");
        }

        @Override
        public void onFetchFailed() {
            AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isVideoInterstitialAvailable = false;
            // sActivity may hold null here if the activity has been collected since
            // initialization.
            adsManager.nextVideoProviderToShowAd(sActivity.get());
        }
    }
}
