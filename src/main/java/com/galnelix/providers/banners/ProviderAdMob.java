/*
 * Shows an AdMob banner inside a BannerAdContainer. initializeAdMob builds one BANNER-sized AdView
 * and starts a load. The shared listener attaches the view to the container only after an ad has
 * loaded. On failure it empties the container and asks BannerAdsManager for the next provider. The
 * container, context and view are static, so a second call replaces what the listener uses.
 */
package com.galnelix.providers.banners;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.BannerAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class ProviderAdMob {

    /**
     * One listener serves every call; it reaches the current view and container only through the
     * static fields.
     */
    private static EventsDelegate ed = new EventsDelegate();
    private static AdView adView;
    private static BannerAdContainer mBac;
    private static  Context mContext;

    public static void initializeAdMob(final Context context, final String adUnitId, final BannerAdContainer bac) {

        mBac = bac;
        mContext = context;

        try {
            adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(ed);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            AdsATALog.i("#PROVIDER =ADMOB=(Banner) INSTANTIATED");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static class EventsDelegate extends AdListener {
        @Override
        public void onAdLoaded() {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Removing first detaches the AdView if it is already a child, since addView of a view
            // that has a parent throws IllegalStateException.
            mBac.removeAllViews();
            mBac.addView(adView, lp);
            InitializationStatus.isBannerAvailable = true;
            AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD AVAILABLE");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            mBac.removeAllViews();
            // Uses the context saved by the latest initializeAdMob call.
            BannerAdsManager.getInstance().nextProviderToShowAd(mContext, mBac);
        }
    }

}
