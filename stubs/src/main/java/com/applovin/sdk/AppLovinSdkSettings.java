/* Stand-in for the AppLovin SDK's AppLovinSdkSettings: how often a shown banner loads its next ad. */
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private long bannerAdRefreshSeconds;

    public void setBannerAdRefreshSeconds(long seconds) {
        bannerAdRefreshSeconds = seconds;
    }

    public long getBannerAdRefreshSeconds() {
        return bannerAdRefreshSeconds;
    }
}
