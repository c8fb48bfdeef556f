/*
 * Drives an IdentifierController, which gets identifiers through an IdentifierUpdater and hands
 * them to each registered IIdentifierCallback, and reads the app's Metrica content provider
 * through content URIs built from the package name. The first test lets the real updater run and
 * polls the shared received list. It then checks that the delivered device id matches both the
 * provider's DEVICE_ID path and the controller's getter, that API_LEVEL matches the library level,
 * and that a GeoLocation blob written through the resolver reads back unchanged. The second test
 * overrides update with an empty body, so identifiers arrive only through loadBundle, to show when
 * the callback fires.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.metrica.impl.IdentifierUpdater;
import com.yandex.metrica.impl.startup.IdentifierController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Identifiers reach the callbacks; the registered provider answers its three paths. */
@RunWith(RobolectricTestRunner.class)
public class MetricaIdentifiersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the first test reads this list from the test thread in a sleep loop
     * while waiting for the callback to add to it.
     */
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * Each call appends exactly one copy, so the list size counts how many times the callback ran.
     */
    private final IIdentifierCallback callback = identifiers -> received.add(new HashMap<>(identifiers)); // the map is cleared after the call

    /**
     * Moves to the first row before returning, so callers read column 0 directly from the cursor.
     */
    private Cursor query(String path) {
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + app.getPackageName()
                + ".MetricaContentProvider/" + path), null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void callbacksGetTheProvidersDeviceIdAndAUuid() throws Exception {
        IdentifierController controller = new IdentifierController(new IdentifierUpdater(app), app);
        controller.registerCallback(callback);
        // Polls at most 100 times, 50 ms apart, so it waits about five seconds and stops as soon
        // as one callback has arrived.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Exactly one entry: the callback ran once even though the updater was left to run on its
        // own.
        assertEquals(1, received.size());
        assertNotNull(received.get(0).get("uuid"));
        assertEquals(received.get(0).get("device_id"), query("DEVICE_ID").getString(0));
        assertEquals(received.get(0).get("device_id"), controller.getDeviceId());

        assertEquals(YandexMetrica.getLibraryApiLevel(), query("API_LEVEL").getInt(0));
        ContentValues location = new ContentValues();
        location.put("GeoLocation", new byte[]{1, 2, 3});
        ContentResolver resolver = app.getContentResolver();
        resolver.update(Uri.parse("content://" + app.getPackageName() + ".MetricaContentProvider/GeoLocation"), location, null, null);
        assertArrayEquals(new byte[]{1, 2, 3}, query("GeoLocation").getBlob(0));
    }

    @Test
    public void aCallbackWaitsForBothIdentifiersAndFiresOnce() {
        // The empty update stops the controller from fetching identifiers itself, so only the
        // bundles below supply them.
        IdentifierController controller = new IdentifierController(new IdentifierUpdater(app) {
            @Override
            public void update() {
            }
        }, app);
        controller.registerCallback(callback);
        Bundle uuid = new Bundle();
        uuid.putString("uuid", "u1");
        controller.loadBundle(uuid);
        // A bundle with only a uuid is not enough, so no callback has run yet.
        assertEquals(0, received.size());
        Bundle deviceId = new Bundle();
        deviceId.putString("device_id", "d1");
        controller.loadBundle(deviceId);
        // The same device id bundle is loaded twice; the count staying at 1 shows the callback is
        // not run again once both identifiers are known.
        controller.loadBundle(deviceId);
        assertEquals(1, received.size());
        assertEquals("u1", received.get(0).get("uuid"));
        assertEquals("d1", received.get(0).get("device_id"));
    }
}
