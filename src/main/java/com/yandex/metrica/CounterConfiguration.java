package com.yandex.metrica;

import android.os.ResultReceiver;

/**
 * One counter's settings: its API key and package, with the library's defaults for the rest.
 */
public class CounterConfiguration {
    /** Seconds after the last pause that a session stays alive. */
    static final long SESSION_TIMEOUT = 10;
    static final int EVENTS_PER_FLUSH = 10;

    private final String apiKey;
    private final String packageName;

    public CounterConfiguration(String apiKey, String packageName) {
        this.apiKey = apiKey;
        this.packageName = packageName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Components are told apart by API key as well as by package. */
    public boolean hasPlainComponentId() {
        return false;
    }

    public long getSessionTimeout() {
        return SESSION_TIMEOUT;
    }

    public int getEventsPerFlush() {
        return EVENTS_PER_FLUSH;
    }

    public boolean isCollectInstalledApps() {
        return true;
    }

    /** No caller of this counter waits for results. */
    public ResultReceiver getResultReceiver() {
        return null;
    }
}
