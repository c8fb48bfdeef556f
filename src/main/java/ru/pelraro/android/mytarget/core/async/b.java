package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

/**
 * A request: run with a(context), its outcome reported to its listener.
 */
public interface b {
    /**
     * Request listener, called on the main thread after each run.
     */
    interface a {
        void a(b request);
    }

    /** The number of failed runs. */
    int a();

    /** Whether the last run succeeded. */
    boolean b();

    /** The status. */
    int c();

    /** Sets the listener; null removes it. */
    void a(a listener);

    /** Runs the request; called off the main thread. */
    void a(Context context);
}
