package com.yandex.metrica.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.metrica.MetricaContentProvider;
import com.yandex.metrica.impl.startup.IdentifierController;
import com.yandex.metrica.impl.startup.IdentifierStore;

import java.util.Locale;
import java.util.UUID;

/**
 * Finds the identifiers on a thread of its own and hands them to its controller as a bundle: the
 * device id kept by the app's MetricaContentProvider (a new one is saved there when it has none)
 * and a new uuid.
 */
public class IdentifierUpdater {
    private final Context context;
    private IdentifierController controller;

    public IdentifierUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setController(IdentifierController controller) {
        this.controller = controller;
    }

    public void update() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.loadBundle(loadIdentifiers());
            }
        }, "IdentifierUpdate").start();
    }

    Bundle loadIdentifiers() {
        Uri uri = Uri.parse(String.format(Locale.US, MetricaContentProvider.deviceIdUri, context.getPackageName()));
        String deviceId = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deviceId = cursor.getString(cursor.getColumnIndex("DEVICE_ID"));
            }
            cursor.close();
        }
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            ContentValues values = new ContentValues();
            values.put("DEVICE_ID", deviceId);
            context.getContentResolver().update(uri, values, null, null);
        }
        Bundle bundle = new Bundle();
        bundle.putString(IdentifierStore.DEVICE_ID, deviceId);
        bundle.putString(IdentifierStore.UUID, UUID.randomUUID().toString().replace("-", ""));
        return bundle;
    }
}
