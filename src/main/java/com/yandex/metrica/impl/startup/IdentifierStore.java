/*
 * Caches the uuid and device id from a private preferences file in memory, answers whether a
 * scope's values are present, and copies them into a caller's map. load must run first, since the
 * getters, has and the copies read only the in-memory map. putMissing takes from a bundle each
 * non-empty value the cache lacks, updating cache and file together and writing once.
 */
package com.yandex.metrica.impl.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yandex.metrica.impl.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored identifiers. A bundle fills only the values the store lacks, so a known uuid or
 * device id stays.
 */
public class IdentifierStore {
    public static final String UUID = "uuid";
    public static final String DEVICE_ID = "device_id";

    /** Which values a check or a copy takes. */
    public enum Scope {
        /**
         * IDENTIFIERS covers only the uuid and ALL adds the device id, so has(IDENTIFIERS) can be
         * true while has(ALL) is false.
         */
        IDENTIFIERS(UUID),
        ALL(UUID, DEVICE_ID);

        final String[] keys;

        Scope(String... keys) {
            this.keys = keys;
        }
    }

    private final SharedPreferences preferences;
    private final Map<String, String> values = new HashMap<String, String>();

    public IdentifierStore(Context context) {
        this.preferences = context.getSharedPreferences("metrica_identifiers", Context.MODE_PRIVATE);
    }

    public void load() {
        for (String key : Scope.ALL.keys) {
            values.put(key, preferences.getString(key, null));
        }
    }

    public String getDeviceId() {
        return values.get(DEVICE_ID);
    }

    public String getUuid() {
        return values.get(UUID);
    }

    public boolean has(Scope which) {
        for (String key : which.keys) {
            // A value StringUtils.isEmpty rejects counts as missing, and one missing key makes the
            // whole scope false.
            if (StringUtils.isEmpty(values.get(key))) {
                return false;
            }
        }
        return true;
    }

    public void putMissing(Bundle bundle) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : Scope.ALL.keys) {
            String value = bundle.getString(key);
            if (!StringUtils.isEmpty(value) && StringUtils.isEmpty(values.get(key))) {
                values.put(key, value);
                editor.putString(key, value);
            }
        }
        editor.commit();
    }

    public void copyAll(Map<String, String> into) {
        copy(Scope.ALL, into);
    }

    public void copyIdentifiers(Map<String, String> into) {
        copy(Scope.IDENTIFIERS, into);
    }

    private void copy(Scope which, Map<String, String> into) {
        for (String key : which.keys) {
            // Every key of the scope is written, so a value the cache lacks goes into the map as
            // null rather than being left out.
            into.put(key, values.get(key));
        }
    }
}
