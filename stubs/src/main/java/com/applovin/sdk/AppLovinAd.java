/* Stand-in for the AppLovin SDK's AppLovinAd: a loaded ad of a size. */
package com.applovin.sdk;

public final class AppLovinAd {
    private final AppLovinAdSize size;

    public AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

    public AppLovinAdSize getSize() {
        return size;
    }
}
