/* Stand-in for the StartApp SDK's entry point: init keeps the ids the ads load with. */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    static String appId;
    static String developerId;

    public static void init(Context context, String appId, String developerId) {
        StartAppSDK.appId = appId;
        StartAppSDK.developerId = developerId;
    }

    /** Whether an ad can fill: the SDK was started with a non-empty app id. */
    public static boolean canFill() {
        return appId != null && !appId.isEmpty();
    }
}
