package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

/**
 * Runs requests off the main thread.
 */
public final class c {
    public static void a(final b request, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.a(context);
            }
        }).start();
    }
}
