/*
 * Stand-in for the AdColony SDK's AdColonyVideoAd: show puts up the "Ad" placeholder on the
 * configured activity for an available zone (onAdColonyAdStarted, then onAdColonyAdAttemptFinished
 * when it is dismissed); for an unavailable zone the attempt finishes at once with noFill().
 */
package com.jirbo.adcolony;

import standin.sdk.AdScreen;

public final class AdColonyVideoAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final Runnable finished = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
            }
        };
        if (AdColony.activity == null || !AdColony.isZoneAvailable(zoneId)) {
            noFill = true;
            AdScreen.post(finished);
            return;
        }
        AdScreen.show(AdColony.activity, finished);
        if (listener != null) listener.onAdColonyAdStarted(this);
    }
}
