/*
 * Wraps the InMobi SDK as one video interstitial provider. initializeInMobi runs on the UI thread,
 * initializes the SDK, then creates and starts loading a single interstitial whose events go to
 * EventsDelegate. A successful load sets the shared InitializationStatus flag. A failed load
 * clears the flag and asks InterstitialAdsManager for the next video provider, and dismissing a
 * shown ad starts loading the next one.
 */
package com.galnelix.providers.videointerstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderInMobi {

    /**
     * Created on the UI thread by initializeInMobi and reused for every later load; it stays null
     * until the posted runnable has run, which showAd checks for.
     */
    private static IMInterstitial interstitial;

    private static InterstitialAdsManager adsManager = InterstitialAdsManager.getInstance();

    private static EventsDelegate eventsDelegate = new EventsDelegate();

    private static WeakReference<Activity> sActivity;

    public static void initializeInMobi(Activity activity, final String propertyId) {
        sActivity = new WeakReference<Activity>(activity);

        try {
            // Only failures while posting are caught; exceptions inside run() occur later on the
            // UI thread, outside this try.
            sActivity.get().runOnUiThread(new Runnable() {

              @Override
                public void run() {
                    InMobi.initialize(sActivity.get(), propertyId);
                    interstitial = new IMInterstitial(sActivity.get(), propertyId);
                    interstitial.setIMInterstitialListener(eventsDelegate);

                    // Loading starts only after the listener is set, so the load result reaches
                    // EventsDelegate.
                    interstitial.loadInterstitial();

                    AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) INSTANTIATED");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAd() {
        // Calling this before the UI-thread setup has run does nothing instead of throwing.
        if(interstitial != null) {
            interstitial.show();
        }
    }


    static class EventsDelegate implements IMInterstitialListener {

        @Override
        public void onInterstitialLoaded(IMInterstitial imInterstitial) {
            InitializationStatus.isVideoInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD AVAILABLE");
        }

        @Override
        public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode error) {
            AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isVideoInterstitialAvailable = false;
            adsManager.nextVideoProviderToShowAd(sActivity.get());
        }

        @Override
        public void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> params) {

        }

        @Override
        public void onShowInterstitialScreen(IMInterstitial imInterstitial) {

        }

        @Override
        public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
            // Reloads the same interstitial so another ad can be shown after this one closes; the
            // flag is then updated again by onInterstitialLoaded or onInterstitialFailed.
            interstitial.loadInterstitial();  // recall interstitial for next time
        }

        @Override
        public void onLeaveApplication(IMInterstitial imInterstitial) {

        }
    }
}
