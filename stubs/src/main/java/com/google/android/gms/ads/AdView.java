/*
 * Stand-in for Google Mobile Ads' (AdMob) AdView, a plain banner: a load fills it with an "Ad"
 * label of the ad size and reports onAdLoaded when the ad unit id is not empty, else
 * onAdFailedToLoad with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.sdk.AdScreen;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (AdScreen.filled(adUnitId)) {
                    float dp = getResources().getDisplayMetrics().density;
                    removeAllViews();
                    addView(AdScreen.label(getContext()), new LayoutParams((int) (adSize.width * dp), (int) (adSize.height * dp)));
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
