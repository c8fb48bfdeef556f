/*
 * Handles the install-referrer broadcast. The intent is first handed to the Tag Manager receiver.
 * The receiver then takes the text after the first hyphen of the "referrer" extra and stores it as
 * "refFather" in the private "varApp" preferences.
 */
package ru.galvoria.instonmap.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;

public class ReceiverReferral extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InstallReferrerReceiver tagManagerReceiver = new InstallReferrerReceiver();
        tagManagerReceiver.onReceive(context, intent);

        String referer = intent.getStringExtra("referrer");
        if (referer == null) return;
        // For "ref-42" the stored id is "42"; for "a-b-c" it is "b". A referrer without a hyphen
        // is ignored and nothing is stored.
        String[] parts = referer.split("-");
        if (parts.length < 2) return;
        String referrerId = parts[1];
        Log.w("TEST", "Referrer is: "+referrerId);

        SharedPreferences sPref = context.getSharedPreferences("varApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("refFather", referrerId);
        // commit writes synchronously before onReceive returns, so the value is saved before the
        // broadcast is finished.
        ed.commit();
    }
}
