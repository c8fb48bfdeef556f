/*
 * Starts Chartboost on the UI thread, registers one static delegate, and caches an interstitial at
 * the default location. The delegate keeps isImageInterstitialAvailable current. On a failed load
 * it asks the manager for the next image provider, and after a dismissal it caches the next ad.
 * showAd shows whatever Chartboost cached at that same location.
 */
package com.galnelix.providers.imageinterstitials;

import android.app.Activity;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;

import java.lang.ref.WeakReference;

/**
 * Chartboost interstitial provider; Chartboost keeps the cached ad, this class the weak activity
 * and the delegate.
 */
public final class ProviderChartBoost {

    /**
     * Captured when the class loads; used only when a load fails.
     */
    private static InterstitialAdsManager am = InterstitialAdsManager.getInstance();
    /**
     * A single delegate shared by every initialization.
     */
    private static EventsDelegate ed = new EventsDelegate();
    /**
     * Held weakly so the provider does not keep the activity alive; get() can return null once the
     * activity is collected.
     */
    private static WeakReference<Activity> sActivity;

    public static void initializeChartBoost(final Activity activity, final String appId, final String appSignature) {

        sActivity = new WeakReference<>(activity);
        try {
            // The catch covers only posting the Runnable; exceptions inside run(), which executes
            // later on the UI thread, are not caught here.
            sActivity.get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Chartboost.startWithAppId(sActivity.get(), appId, appSignature);
                    // The delegate is set before the first cacheInterstitial, so that load's
                    // result reaches it.
                    Chartboost.setDelegate(ed);
                    Chartboost.onCreate(sActivity.get());
                    AdsATALog.i("#PROVIDER =CHARTBOOST=(ImageInterstitial) INSTANTIATED");
                    Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void showAd()
    {
        // Uses the same default location the ads are cached under.
        Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
    }

    static class EventsDelegate extends ChartboostDelegate {
        @Override
        public void didCacheInterstitial(String location) {
            // Read back through AdToApp.isImageInterstitialAvailable.
            InitializationStatus.isImageInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =CHARTBOOST=(ImageInterstitial) AD AVAILABLE");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            AdsATALog.i("#PROVIDER =CHARTBOOST=(ImageInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isImageInterstitialAvailable = false;
            // Hands over the stored activity so the next provider in the manager's image list can
            // start on it.
            am.nextImageProviderToShowAd(sActivity.get());
        }

        @Override
        public void didDismissInterstitial(String location) {
            // A shown ad is gone, so the next one is cached at once.
            Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
        }
    }
}
