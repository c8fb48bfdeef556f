package ru.galvoria.instonmap.Notif;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM broadcasts and hands each one to SimpleWakefulService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
public class SimpleWakefulReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 // Explicitly specify that SimpleWakefulService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), SimpleWakefulService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		// The original intent is reused, so its extras reach the service unchanged.
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
		
	}

}
