package ru.pelraro.android.mytarget.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage of each slot's ad session.
 */
public final class DataStorage {
    private final SharedPreferences prefs;

    private DataStorage(Context context) {
        prefs = context.getSharedPreferences("mytarget_data", Context.MODE_PRIVATE);
    }

    /** The storage, or null without a context. */
    public static DataStorage getInstance(Context context) {
        return context == null ? null : new DataStorage(context);
    }

    /** Stores the slot's session and its time; true when written. */
    public final boolean storeSession(String slotId, String sessionId, long timestamp) {
        return prefs.edit().putString("session_" + slotId, sessionId).putLong("time_" + slotId, timestamp).commit();
    }
}
