/*
 * Stand-in for the Chartboost SDK's Chartboost: startWithAppId keeps the activity (as onCreate does)
 * and the credentials; cacheInterstitial reports didCacheInterstitial on the main thread when the app id and signature
 * are not empty, else didFailToLoadInterstitial with NO_AD_FOUND; showInterstitial puts up the "Ad"
 * placeholder for a cached location (didCloseInterstitial, then didDismissInterstitial when it is
 * dismissed) and fails with NO_AD_FOUND for one that is not cached.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.sdk.AdScreen;

public final class Chartboost {
    private static Activity activity;
    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static final Set<String> cached = new HashSet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    /** Lifecycle hook of the activity ads show on. */
    public static void onCreate(Activity activity) {
        Chartboost.activity = activity;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void cacheInterstitial(final String location) {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (AdScreen.filled(appId) && AdScreen.filled(appSignature)) {
                    cached.add(location);
                    delegate.didCacheInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!cached.remove(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        AdScreen.show(activity, new Runnable() {
            @Override
            public void run() {
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }
}
