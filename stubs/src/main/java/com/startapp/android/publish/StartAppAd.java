/*
 * Stand-in for the StartApp SDK's StartAppAd, a plain interstitial: loadAd reports onReceiveAd when
 * the SDK was started with a non-empty app id, else onFailedToReceiveAd; showAd puts up the "Ad"
 * placeholder for a loaded ad (adDisplayed, then adHidden when it is dismissed) and answers
 * whether it showed.
 */
package com.startapp.android.publish;

import android.content.Context;

import standin.sdk.AdScreen;

public class StartAppAd extends Ad {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /** Lifecycle hook of the hosting activity; the stand-in shows no ad on return. */
    public void onResume() {
    }

    /** Lifecycle hook of the hosting activity; the stand-in keeps no state across a pause. */
    public void onPause() {
    }

    public void loadAd(final AdEventListener listener) {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                ready = StartAppSDK.canFill();
                if (ready) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) return false;
        ready = false;
        AdScreen.show(context, new Runnable() {
            @Override
            public void run() {
                listener.adHidden(StartAppAd.this);
            }
        });
        listener.adDisplayed(this);
        return true;
    }
}
