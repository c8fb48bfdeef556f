/*
 * Stand-in for the AppLovin SDK's AppLovinSdk: one per application, started with the SDK key of
 * the manifest's meta-data "applovin.sdk.key"; ads fill when that key is not empty.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final String sdkKey;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService(this);

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static synchronized void initializeSdk(Context context) {
        if (instance != null) return;
        String key = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) key = meta.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException e) {
            // no key: nothing fills
        }
        instance = new AppLovinSdk(key);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        initializeSdk(context);
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Whether an ad can fill: the SDK key is not empty. */
    public boolean canFill() {
        return sdkKey != null && !sdkKey.isEmpty();
    }
}
