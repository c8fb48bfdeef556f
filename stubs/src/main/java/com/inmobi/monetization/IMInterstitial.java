/*
 * Stand-in for the InMobi SDK's IMInterstitial: loadInterstitial reports onInterstitialLoaded when
 * the SDK was started and the property id is not empty, else onInterstitialFailed with NO_FILL;
 * show puts up the "Ad" placeholder for a loaded ad (onShowInterstitialScreen, then
 * onDismissInterstitialScreen when it is dismissed).
 */
package com.inmobi.monetization;

import android.app.Activity;

import com.inmobi.commons.InMobi;

import standin.sdk.AdScreen;

public final class IMInterstitial {
    private final Activity activity;
    private final String propertyId;
    private IMInterstitialListener listener;
    private boolean ready;

    public IMInterstitial(Activity activity, String propertyId) {
        this.activity = activity;
        this.propertyId = propertyId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                ready = InMobi.isInitialized() && AdScreen.filled(propertyId);
                if (listener == null) return;
                if (ready) listener.onInterstitialLoaded(IMInterstitial.this);
                else listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
            }
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        AdScreen.show(activity, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDismissInterstitialScreen(IMInterstitial.this);
            }
        });
        if (listener != null) listener.onShowInterstitialScreen(this);
    }
}
