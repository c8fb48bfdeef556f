/*
 * Shows a myTarget banner inside a BannerAdContainer. initializeMyTarget configures the view with
 * a numeric slot, starts a load, and adds it to the container at once. On failure the listener
 * clears the container and moves on to BannerAdsManager's next provider, using the static
 * container and context from the latest call.
 */
package com.galnelix.providers.banners;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.BannerAdsManager;

import ru.pelraro.android.mytarget.ads.MyTargetView;

/**
 * myTarget banner provider holding one static view, which a new call replaces; the listener starts
 * the view that loaded.
 */
public final class ProviderMyTarget {

    private static EventsDelegate ed = new EventsDelegate();
    private static BannerAdContainer mBac;
    private static Context mContext;
    private static MyTargetView adView;

    public static void initializeMyTarget(final Context context, final String slotId, final BannerAdContainer bac) {

        mBac = bac;
        mContext = context;

        try {

            adView = new MyTargetView(context);
            // The slot id must parse as an int; for example "abc" throws NumberFormatException.
            // The catch below then prints it and the view is never added to the container.
            adView.init(Integer.parseInt(slotId));
            adView.setListener(ed);
            adView.load();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Added before the load completes; onNoAd removes it again through removeAllViews.
            mBac.addView(adView, lp);
            AdsATALog.i("#PROVIDER =MYTARGET=(Banner) INSTANTIATED");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static class EventsDelegate implements MyTargetView.MyTargetViewListener {
        @Override
        public void onLoad(MyTargetView myTargetView) {
            InitializationStatus.isBannerAvailable = true;
            // start() runs on the view that reported the load.
            myTargetView.start();
            AdsATALog.i("#PROVIDER =MYTARGET=(Banner) AD AVAILABLE");
        }

        @Override
        public void onNoAd(String reason, MyTargetView myTargetView) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =MYTARGET=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            mBac.removeAllViews();
            // Only the failure path advances the provider chain; a successful load stays with
            // myTarget.
            BannerAdsManager.getInstance().nextProviderToShowAd(mContext, mBac);
        }

        @Override
        public void onClick(MyTargetView myTargetView) {
        }
    }

}
