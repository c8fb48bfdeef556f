/*
 * Stand-in for the UnityAds SDK's UnityAds: init fetches on the main thread, reporting
 * onFetchCompleted when the game id is not empty, else onFetchFailed; show puts up the "Ad"
 * placeholder (onShow, then onHide when it is dismissed), one at a time.
 */
package com.unity3d.ads.android;

import android.app.Activity;

import standin.sdk.AdScreen;

public final class UnityAds {
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static String zone;
    private static boolean fetched;
    private static boolean showing;

    public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                fetched = AdScreen.filled(gameId);
                if (fetched) UnityAds.listener.onFetchCompleted();
                else UnityAds.listener.onFetchFailed();
            }
        });
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    /** Ads were fetched for the game. */
    public static boolean canShowAds() {
        return fetched;
    }

    /** An ad can be put up now: fetched and none showing. */
    public static boolean canShow() {
        return fetched && !showing;
    }

    public static boolean show() {
        if (!canShow()) return false;
        showing = true;
        AdScreen.show(activity, new Runnable() {
            @Override
            public void run() {
                showing = false;
                listener.onHide();
            }
        });
        listener.onShow();
        return true;
    }
}
