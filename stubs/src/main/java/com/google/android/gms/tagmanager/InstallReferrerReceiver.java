/*
 * Stand-in for Google Tag Manager's InstallReferrerReceiver. The real receiver hands the install
 * referrer to Tag Manager's campaign tracking; no Tag Manager container stands in here, so it takes
 * the broadcast and has nothing to pass it to.
 */
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
