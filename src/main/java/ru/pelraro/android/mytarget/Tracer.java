/*
 * Sends the SDK's debug and info lines to the Android log under one shared tag.
 */
package ru.pelraro.android.mytarget;

import android.util.Log;

/**
 * Tracer writes the SDK's log lines.
 */
public final class Tracer {
    private static final String TAG = "MyTarget";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
