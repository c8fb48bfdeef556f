/*
 * Stand-in for Google Mobile Ads' (AdMob) InterstitialAd: a load reports onAdLoaded when the ad
 * unit id is not empty, else onAdFailedToLoad with no fill; show puts up the "Ad" placeholder once
 * per load and reports onAdClosed when it is dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.sdk.AdScreen;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                loaded = AdScreen.filled(adUnitId);
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdScreen.show(context, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
