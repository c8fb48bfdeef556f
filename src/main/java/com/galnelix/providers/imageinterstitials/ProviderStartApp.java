/*
 * Wraps a StartApp interstitial for InterstitialAdsManager. initializeStartApp creates the
 * StartAppAd and initializes the SDK on the UI thread. showAd shows the ad with the shared
 * listener as display listener, then loads the next one with the same listener for load events.
 * Only those load events update isImageInterstitialAvailable, and a failed load asks the manager
 * for the next image provider.
 */
package com.galnelix.providers.imageinterstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.ref.WeakReference;

public final class ProviderStartApp {

    private static InterstitialAdsManager am = InterstitialAdsManager.getInstance();
    private static EventsDelegate ed = new EventsDelegate();
    private static StartAppAd startAppAd;
    private static WeakReference<Activity> sActivity;

    public static void initializeStartApp(final Activity activity, final String appId, final String developerId) {

        sActivity = new WeakReference<>(activity);
        try {

            sActivity.get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The ad object is created before StartAppSDK.init runs, in this order.
                    startAppAd = new StartAppAd(sActivity.get());
                    StartAppSDK.init(sActivity.get(), appId, developerId);
                    AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) INSTANTIATED");
                    // This resume/pause pair is issued only here; no loadAd call happens during
                    // initialization.
                    startAppAd.onResume();
                    startAppAd.onPause();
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
        // Precondition: initializeStartApp has run on the UI thread; otherwise startAppAd is null.
        startAppAd.showAd(ed);
        // Loading only after showing means onReceiveAd and onFailedToReceiveAd are first triggered
        // by this class from here.
        startAppAd.loadAd(ed);
    }

    static class EventsDelegate implements AdEventListener, AdDisplayListener {

        @Override
        public void onReceiveAd(Ad ad) {
            InitializationStatus.isImageInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD AVAILABLE");
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isImageInterstitialAvailable = false;
            am.nextImageProviderToShowAd(sActivity.get());
        }

        @Override
        public void adHidden(Ad ad) {

        }

        @Override
        public void adDisplayed(Ad ad) {

        }

        @Override
        public void adClicked(Ad ad) {

        }
    }
}
