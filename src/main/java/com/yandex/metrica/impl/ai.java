package com.yandex.metrica.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.metrica.MetricaContentProvider;
import com.yandex.metrica.impl.startup.IdentifierController;
import com.yandex.metrica.impl.startup.c;

import java.util.Locale;
import java.util.UUID;

/**
 * Finds the identifiers on a thread of its own and hands them to its controller as a bundle: the
 * device id kept by the app's MetricaContentProvider (a new one is saved there when it has none)
 * and a new uuid.
 */
public class ai {
    private final Context context;
    private IdentifierController controller;

    public ai(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(IdentifierController controller) {
        this.controller = controller;
    }

    public void d() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.loadBundle(b());
            }
        }, "IdentifierUpdate").start();
    }

    Bundle b() {
        Uri uri = Uri.parse(String.format(Locale.US, MetricaContentProvider.deviceIdUri, context.getPackageName()));
        String deviceId = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deviceId = cursor.getString(cursor.getColumnIndex("DEVICE_ID"));
            }
            cursor.close();
        }
        if (ao.a(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            ContentValues values = new ContentValues();
            values.put("DEVICE_ID", deviceId);
            context.getContentResolver().update(uri, values, null, null);
        }
        Bundle bundle = new Bundle();
        bundle.putString(c.DEVICE_ID, deviceId);
        bundle.putString(c.UUID, UUID.randomUUID().toString().replace("-", ""));
        return bundle;
    }
}
