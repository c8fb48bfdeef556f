/*
 * Stand-in for the AdColony SDK's entry point: configure keeps the activity, app id and zones, then
 * tells the availability listeners, on the main thread, that each zone is available when the app
 * id and the zone id are not empty.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import standin.sdk.AdScreen;

public final class AdColony {
    static Activity activity;
    private static String appId;
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        AdColony.activity = activity;
        AdColony.appId = appId;
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                for (String zone : zoneIds) {
                    for (AdColonyAdAvailabilityListener listener : new ArrayList<>(listeners)) {
                        listener.onAdColonyAdAvailabilityChange(isZoneAvailable(zone), zone);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    static boolean isZoneAvailable(String zoneId) {
        return AdScreen.filled(appId) && AdScreen.filled(zoneId);
    }
}
