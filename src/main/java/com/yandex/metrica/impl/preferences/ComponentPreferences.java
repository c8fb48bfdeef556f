/*
 * Reads and writes one component's session counters and timestamps, plus a flag for collecting
 * installed apps, in a private SharedPreferences file named after the component. Reads go straight
 * to the stored file and take a default for a missing key. The put methods share one lazily
 * created Editor and return this so calls can chain. Nothing is written, and reads still see the
 * old values, until commit stores the whole batch at once and drops the editor. The three
 * readLegacy getters read keys that no put method here writes.
 */
package com.yandex.metrica.impl.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A component's stored session values. The put methods collect changes until commit.
 */
public class ComponentPreferences {
    private final SharedPreferences preferences;
    /**
     * Null when no change is pending; created by edit on the first put and cleared by commit, both
     * under the instance lock.
     */
    private SharedPreferences.Editor editor;

    public ComponentPreferences(Context context, String name) {
        this.preferences = context.getSharedPreferences("metrica_" + name, Context.MODE_PRIVATE);
    }

    public long readLegacySessionId(long defaultValue) {
        return preferences.getLong("session_id", defaultValue);
    }

    public long readLegacyEventNumber(long defaultValue) {
        return preferences.getLong("event_number", defaultValue);
    }

    public long readLegacyGlobalEventNumber(long defaultValue) {
        return preferences.getLong("global_event_number", defaultValue);
    }

    public long getElapsedOrigin(long defaultValue) {
        return preferences.getLong("elapsed_origin", defaultValue);
    }

    public long getLastEventTime(long defaultValue) {
        return preferences.getLong("last_event_time", defaultValue);
    }

    public long getLastRefreshTime(long defaultValue) {
        return preferences.getLong("last_refresh_time", defaultValue);
    }

    public long getSessionStartTime(long defaultValue) {
        return preferences.getLong("session_start_time", defaultValue);
    }

    public long getSessionCount(long defaultValue) {
        return preferences.getLong("session_count", defaultValue);
    }

    public long getSessionEventCount(long defaultValue) {
        return preferences.getLong("session_event_count", defaultValue);
    }

    public long getEventCount(long defaultValue) {
        return preferences.getLong("event_count", defaultValue);
    }

    public long getPauseTime(long defaultValue) {
        return preferences.getLong("pause_time", defaultValue);
    }

    public boolean getCollectInstalledApps(boolean defaultValue) {
        return preferences.getBoolean("collect_installed_apps", defaultValue);
    }

    public ComponentPreferences putElapsedOrigin(long value) {
        return put("elapsed_origin", value);
    }

    public ComponentPreferences putLastEventTime(long value) {
        return put("last_event_time", value);
    }

    public ComponentPreferences putLastRefreshTime(long value) {
        return put("last_refresh_time", value);
    }

    public ComponentPreferences putSessionStartTime(long value) {
        return put("session_start_time", value);
    }

    public ComponentPreferences putSessionCount(long value) {
        return put("session_count", value);
    }

    public ComponentPreferences putSessionEventCount(long value) {
        return put("session_event_count", value);
    }

    public ComponentPreferences putEventCount(long value) {
        return put("event_count", value);
    }

    public ComponentPreferences putPauseTime(long value) {
        return put("pause_time", value);
    }

    public ComponentPreferences putCollectInstalledApps(boolean value) {
        // Goes through edit like the long puts, so the flag joins the same pending batch.
        edit().putBoolean("collect_installed_apps", value);
        return this;
    }

    public synchronized void commit() {
        if (editor != null) {
            // commit writes synchronously and its boolean result is not checked; the editor is
            // cleared either way, so the next put starts a new batch.
            editor.commit();
            editor = null;
        }
    }

    private ComponentPreferences put(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    /**
     * Synchronized so that puts from two threads share one editor instead of each creating its
     * own.
     */
    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
