/*
 * Stand-in for the AppLovin SDK's AppLovinInterstitialAd: show puts up the "Ad" placeholder when
 * the SDK key is not empty (nothing fills otherwise).
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import standin.sdk.AdScreen;

public final class AppLovinInterstitialAd {

    public static void show(Activity activity) {
        if (AppLovinSdk.getInstance(activity).canFill()) AdScreen.show(activity, null);
    }
}
