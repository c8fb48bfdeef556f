/*
 * Keeps a myTarget interstitial loaded for InterstitialAdsManager. initializeMyTarget builds the
 * ad for a numeric slot on the UI thread and starts the first load. showAd displays it and then
 * calls load() on the same object so another ad is ready. The listener sets
 * isImageInterstitialAvailable and, on no-ad, asks the manager for the next image provider.
 */
package com.galnelix.providers.imageinterstitials;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdsManager;

import java.lang.ref.WeakReference;

import ru.pelraro.android.mytarget.ads.InterstitialAd;

public final class ProviderMyTarget {

    private static InterstitialAdsManager am = InterstitialAdsManager.getInstance();
    private static EventsDelegate ed = new EventsDelegate();
    private static InterstitialAd interstitialAd;
    private static WeakReference<Activity> sActivity;

    public static void initializeMyTarget(final Activity activity, final String slotId) {

        sActivity = new WeakReference<>(activity);
        try {
            // The runnable runs inline only on the UI thread; posted from another thread, a
            // NumberFormatException from a non-numeric slot id escapes this catch.
            sActivity.get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The slot id must parse as an int.
                    interstitialAd = new InterstitialAd(Integer.parseInt(slotId), sActivity.get());
                    interstitialAd.setListener(ed);
                    interstitialAd.load();
                    AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) INSTANTIATED");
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
        // Same object reused: after showing, load() fetches the next ad into it, and onLoad or
        // onNoAd fires again.
        interstitialAd.show();
        interstitialAd.load();
    }

    static class EventsDelegate implements InterstitialAd.InterstitialAdListener {
        @Override
        public void onLoad(InterstitialAd interstitialAd) {
            InitializationStatus.isImageInterstitialAvailable = true;
            AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) AD AVAILABLE");
        }

        @Override
        public void onNoAd(String reason, InterstitialAd interstitialAd) {
            AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            InitializationStatus.isImageInterstitialAvailable = false;
            am.nextImageProviderToShowAd(sActivity.get());
        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
        }

        @Override
        public void onDismissDialog(InterstitialAd interstitialAd) {
        }
    }
}
