/* Stand-in for the InMobi SDK's entry point: initialize starts the SDK for a property id. */
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    private static String propertyId;

    public static void initialize(Activity activity, String propertyId) {
        InMobi.propertyId = propertyId;
    }

    /** Whether the SDK was started, with a non-empty property id. */
    public static boolean isInitialized() {
        return propertyId != null && !propertyId.isEmpty();
    }
}
