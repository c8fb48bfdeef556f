/*
 * Shows an AppLovin banner inside a BannerAdContainer. Unlike the AdMob variant, the view is added
 * to the container immediately and then loads in place. The load listener only sets the
 * availability flag on success. On failure it clears the container and hands over to
 * BannerAdsManager's next provider. Container and context are static and are replaced by each
 * call.
 */
package com.galnelix.providers.banners;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.BannerAdsManager;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public final class ProviderAppLovin {

    private static EventsDelegate ed = new EventsDelegate();
    private static BannerAdContainer mBac;
    private static  Context mContext;

    public static void initializeAppLovin(final Context context, final BannerAdContainer bac) {

        mBac = bac;
        mContext = context;

        try {
            AppLovinSdk.initializeSdk(context);
            AppLovinSdk sdk = AppLovinSdk.getInstance( context);
            // The SDK-wide banner refresh interval is set to 10 seconds before the view is
            // created.
            sdk.getSettings().setBannerAdRefreshSeconds(10);
            // The cast requires an Activity context; any other context throws ClassCastException,
            // which is caught below and only printed.
            AppLovinAdView adView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, (Activity)context);
            adView.setAdLoadListener(ed);
            adView.loadNextAd();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Attached before any ad arrives, so the container holds the view even while it is
            // empty.
            mBac.addView(adView, lp);
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static class EventsDelegate implements AppLovinAdLoadListener {

        @Override
        public void adReceived(AppLovinAd ad){
            InitializationStatus.isBannerAvailable = true;
            AdsATALog.i("#PROVIDER =APPLOVIN=(Banner) AD AVAILABLE");
        }


        @Override
        public void failedToReceiveAd(int errorCode){
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =APPLOVIN=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            // Removes the AppLovin view added during initialization before the next provider fills
            // the container.
            mBac.removeAllViews();
            BannerAdsManager.getInstance().nextProviderToShowAd(mContext, mBac);
        }
    }
}
