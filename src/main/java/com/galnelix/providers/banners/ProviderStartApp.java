/*
 * Shows a StartApp banner inside a BannerAdContainer. initializeStartApp initializes the StartApp
 * SDK with the app and developer ids, builds a Banner with the shared listener, and adds it to the
 * container at once. No explicit load call appears here. The listener only sets the availability
 * flag on success; on failure it clears the container and asks BannerAdsManager for the next
 * provider.
 */
package com.galnelix.providers.banners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.BannerAdsManager;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public final class ProviderStartApp {

    private static EventsDelegate ed = new EventsDelegate();
    private static BannerAdContainer mBac;
    private static  Context mContext;
    private static  Banner startAppBanner;

    public static void initializeStartApp(final Context context, final String appId, final String developerId, final BannerAdContainer bac) {

        mBac = bac;
        mContext = context;

        try {
            // The SDK is initialized before the Banner is constructed, in the same call.
            StartAppSDK.init(context, appId, developerId);
            // The listener is handed over at construction rather than through a setter.
            startAppBanner =  new Banner (context, ed);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBac.addView(startAppBanner, lp);
            AdsATALog.i("#PROVIDER =STARTAPP=(Banner) INSTANTIATED");
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static class EventsDelegate implements BannerListener {

        @Override
        public void onReceiveAd(View view) {
            InitializationStatus.isBannerAvailable = true;
            AdsATALog.i("#PROVIDER =STARTAPP=(Banner) AD AVAILABLE");
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =STARTAPP=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            mBac.removeAllViews();
            // Uses the static container and context from the latest initializeStartApp call.
            BannerAdsManager.getInstance().nextProviderToShowAd(mContext, mBac);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
