package com.yandex.metrica.impl.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yandex.metrica.impl.ao;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored identifiers. A bundle fills only the values the store lacks, so a known uuid or
 * device id stays.
 */
public class c {
    public static final String UUID = "uuid";
    public static final String DEVICE_ID = "device_id";

    /** Which values a check or a copy takes. */
    public enum a {
        IDENTIFIERS(UUID),
        ALL(UUID, DEVICE_ID);

        final String[] keys;

        a(String... keys) {
            this.keys = keys;
        }
    }

    private final SharedPreferences preferences;
    private final Map<String, String> values = new HashMap<String, String>();

    public c(Context context) {
        this.preferences = context.getSharedPreferences("metrica_identifiers", Context.MODE_PRIVATE);
    }

    public void c() {
        for (String key : a.ALL.keys) {
            values.put(key, preferences.getString(key, null));
        }
    }

    public String d() {
        return values.get(DEVICE_ID);
    }

    public String e() {
        return values.get(UUID);
    }

    public boolean a(a which) {
        for (String key : which.keys) {
            if (ao.a(values.get(key))) {
                return false;
            }
        }
        return true;
    }

    public void a(Bundle bundle) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : a.ALL.keys) {
            String value = bundle.getString(key);
            if (!ao.a(value) && ao.a(values.get(key))) {
                values.put(key, value);
                editor.putString(key, value);
            }
        }
        editor.commit();
    }

    public void a(Map<String, String> into) {
        copy(a.ALL, into);
    }

    public void b(Map<String, String> into) {
        copy(a.IDENTIFIERS, into);
    }

    private void copy(a which, Map<String, String> into) {
        for (String key : which.keys) {
            into.put(key, values.get(key));
        }
    }
}
