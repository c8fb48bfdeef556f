/*
 * Stand-in for the AppLovin SDK's AppLovinAdService: loadNextAd reports adReceived when the SDK
 * key is not empty, else failedToReceiveAd with no fill (204).
 */
package com.applovin.sdk;

import standin.sdk.AdScreen;

public final class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (sdk.canFill()) listener.adReceived(new AppLovinAd(size));
                else listener.failedToReceiveAd(AppLovinAdLoadListener.NO_FILL);
            }
        });
    }
}
