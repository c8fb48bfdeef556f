/*
 * Wraps the AdColony SDK as one video interstitial provider. initializeAdColony configures the SDK
 * on the UI thread and prepares a video ad for the stored zone, and showAd plays that ad and
 * prepares a replacement. A shared EventsDelegate reports availability through the global
 * InitializationStatus flag. On no fill or no available ad, it clears the flag and hands control
 * to InterstitialAdsManager to try the next video provider.
 */
package com.galnelix.providers.videointerstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.lang.ref.WeakReference;

public final class ProviderAdColony {

    private static AdColonyVideoAd videoAd;
    /**
     * Zone id from the last initializeAdColony call, reused for every replacement ad that showAd
     * builds.
     */
    private static String mZoneId;

    private static InterstitialAdsManager adsManager = InterstitialAdsManager.getInstance();

    private static EventsDelegate eventsDelegate = new EventsDelegate();

    /**
     * Held weakly so the static field does not keep the activity alive, so get() can return null
     * once the activity is gone.
     */
    private static WeakReference<Activity> sActivity;

    public static void initializeAdColony(final Activity activity, final  String appId, final String zoneId) {
        mZoneId = zoneId;
        sActivity = new WeakReference<Activity>(activity);

        try {
            // Only exceptions thrown while posting are caught here; anything thrown inside run()
            // happens later on the UI thread, outside this try.
            sActivity.get().runOnUiThread(new Runnable() {

              @Override
                public void run() {
                    String clientOptions = "version:2.1,store:google";
                    AdColony.configure(sActivity.get(), clientOptions, appId, mZoneId);

                    AdColony.addAdAvailabilityListener(eventsDelegate);

                    AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) INSTANTIATED");

                    videoAd = new AdColonyVideoAd(mZoneId).withListener(eventsDelegate);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAd() {
        videoAd.show();

        // Each shown ad is replaced right away, so the next showAd call plays a fresh ad for the
        // same zone.
        videoAd = new AdColonyVideoAd(mZoneId).withListener(eventsDelegate);  // prepare video ad for next request
    }

    static class EventsDelegate implements AdColonyAdListener, AdColonyAdAvailabilityListener {

        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            // Video ad playback is starting 
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            // An attempt that ended with no fill is treated like an unavailable ad in the
            // availability callback below: flag cleared, next provider requested.
            if(ad.noFill()) {
                InitializationStatus.isVideoInterstitialAvailable = false;
                adsManager.nextVideoProviderToShowAd(sActivity.get());
            }
        }

        @Override
        public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
            if(available) {
                InitializationStatus.isVideoInterstitialAvailable = true;
                AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD AVAILABLE");
            } else {
                AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
                InitializationStatus.isVideoInterstitialAvailable = false;
                adsManager.nextVideoProviderToShowAd(sActivity.get());
            }
        }
    }
}
