/*
 * Stand-in for the AppLovin SDK's AppLovinAdView, a plain banner: loadNextAd shows an "Ad" label
 * once the ad service answers; while the view stays in a container it loads again after the
 * settings' banner refresh seconds.
 */
package com.applovin.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.sdk.AdScreen;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
        super(activity);
        this.sdk = sdk;
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                removeAllViews();
                addView(AdScreen.label(getContext()));
                if (listener != null) listener.adReceived(ad);
                long refresh = sdk.getSettings().getBannerAdRefreshSeconds();
                if (refresh > 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getParent() != null) loadNextAd();
                        }
                    }, refresh * 1000);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        });
    }
}
