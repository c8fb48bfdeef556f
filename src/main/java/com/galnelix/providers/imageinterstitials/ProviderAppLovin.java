/*
 * Loads an AppLovin interstitial for InterstitialAdsManager. initializeAppLovin initializes the
 * SDK on the UI thread and requests an interstitial through the ad service with the shared
 * listener. The listener records availability in InitializationStatus or, on failure, asks the
 * manager for the next image provider. showAd displays through AppLovinInterstitialAd's static
 * call and keeps no ad object of its own.
 */
package com.galnelix.providers.imageinterstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public final class ProviderAppLovin {

    private static InterstitialAdsManager am = InterstitialAdsManager.getInstance();
    private static EventsDelegate ed = new EventsDelegate();
    private static WeakReference<Activity> sActivity;


    public static void initializeAppLovin(final Activity activity) {

        // Only a weak reference is kept, so showAd and the failure path depend on the Activity
        // still being alive.
        sActivity = new WeakReference<>(activity);
        try {

            sActivity.get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    AppLovinSdk.initializeSdk( sActivity.get());
                    AppLovinSdk sdk = AppLovinSdk.getInstance( sActivity.get());
                    AppLovinAdService adService = sdk.getAdService();
                    AdsATALog.i("#PROVIDER =APPLOVIN=(ImageInterstitial) INSTANTIATED");
                    // The received ad is not stored; adReceived only flips the availability flag.
                    adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, ed);

                }
            });
        }

        catch(Exception ex) {
            // Printed to standard output, not logged through AdsATALog.
            System.out.println (ex);
        }
    }

    public static void showAd() {
        // No reload follows showing, unlike the AdMob and myTarget variants.
        AppLovinInterstitialAd.show(sActivity.get());
    }

    static class EventsDelegate implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd ad) {
            AdsATALog.i("#PROVIDER =APPLOVIN=(ImageInterstitial) AD AVAILABLE");
            InitializationStatus.isImageInterstitialAvailable = true;
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            AdsATALog.i("#PROVIDER =APPLOVIN=(ImageInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isImageInterstitialAvailable = false;
            // Hands over to the manager's next image provider with the current Activity, or null
            // if it was collected.
            am.nextImageProviderToShowAd(sActivity.get());
        }
    }
}
