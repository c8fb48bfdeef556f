package com.yandex.metrica.impl;

import android.content.Context;

import com.yandex.metrica.CounterConfiguration;

import java.io.Closeable;
import java.io.IOException;

public final class Utils {
    private Utils() {
    }

    /** Events are handled only for a counter with an API key. */
    public static boolean isEnabled(CounterConfiguration state) {
        return state != null && !StringUtils.isEmpty(state.getApiKey());
    }

    public static void release(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The token that tells a package's components apart: the counter's API key. */
    public static String getComponentSuffix(Context context, CounterConfiguration configuration, String packageName) {
        return configuration.getApiKey();
    }
}
