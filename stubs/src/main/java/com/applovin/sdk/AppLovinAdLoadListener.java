/* Stand-in for the AppLovin SDK's AppLovinAdLoadListener. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    int NO_FILL = 204;

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
