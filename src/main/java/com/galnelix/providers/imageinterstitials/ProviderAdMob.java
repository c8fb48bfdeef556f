/*
 * Keeps one AdMob interstitial loaded for InterstitialAdsManager. initializeAdMob stores a weak
 * Activity reference and the unit id, then builds and loads the ad on the UI thread. showAd
 * displays the current ad and immediately builds and loads a replacement with the same unit id, so
 * the next show has a fresh instance. The listener sets isImageInterstitialAvailable and, on
 * failure, asks the manager for the next image provider.
 */
package com.galnelix.providers.imageinterstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public final class ProviderAdMob {

    private static InterstitialAd interstitial;
    private static InterstitialAdsManager am = InterstitialAdsManager.getInstance();
    private static EventsDelegate ed = new EventsDelegate();
    private static AdRequest adRequest;
    /**
     * Weak, so this class does not keep the Activity alive; get() returns null once it is
     * collected, and the calls on it then throw.
     */
    private static WeakReference<Activity> sActivity;
    private static String mAdUnitId;

    public static void initializeAdMob(final Activity activity, final String adUnitId) {

        sActivity = new WeakReference<>(activity);
        mAdUnitId = adUnitId;

        try {
            // On the UI thread the runnable runs at once. From another thread it is posted, so the
            // try/catch covers its body only in the first case, and interstitial may still be null
            // right after return.
            sActivity.get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    interstitial = new InterstitialAd( sActivity.get());
                    interstitial.setAdUnitId(adUnitId);
                    interstitial.setAdListener(ed);
                    AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) INSTANTIATED");
                    adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Precondition: initializeAdMob has run on the UI thread; otherwise interstitial is null and
     * show() throws.
     */
    public static void showAd()
    {
        interstitial.show();
        // A new InterstitialAd replaces the shown one, reusing mAdUnitId and the shared listener.
        interstitial = new InterstitialAd( sActivity.get());
        interstitial.setAdUnitId(mAdUnitId);
        interstitial.setAdListener(ed);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    static class EventsDelegate extends AdListener {
        @Override
        public void onAdLoaded() {
            InitializationStatus.isImageInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) AD AVAILABLE");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isImageInterstitialAvailable = false;
            // Passes the current Activity, which is null if the weak reference has been cleared.
            am.nextImageProviderToShowAd(sActivity.get());
        }
    }
}
