/*
 * Stand-in for the StartApp SDK's Banner, a plain banner view: built with a listener it loads at
 * once, showing an "Ad" label and reporting onReceiveAd when the SDK was started with a non-empty
 * app id, else onFailedToReceiveAd.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.startapp.android.publish.StartAppSDK;

import standin.sdk.AdScreen;

public class Banner extends FrameLayout {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (!StartAppSDK.canFill()) {
                    listener.onFailedToReceiveAd(Banner.this);
                    return;
                }
                addView(AdScreen.label(getContext()));
                listener.onReceiveAd(Banner.this);
            }
        });
    }
}
