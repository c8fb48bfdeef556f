/*
 * Starts a new thread for each request, runs its execute with the given context there, and returns
 * at once.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

/**
 * Runs requests off the main thread.
 */
public final class RequestExecutor {
    public static void execute(final Request request, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.execute(context);
            }
        }).start();
    }
}
