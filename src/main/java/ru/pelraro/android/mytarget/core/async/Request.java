package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

/**
 * A request: run with execute(context), its outcome reported to its listener.
 */
public interface Request {
    /**
     * Request listener, called on the main thread after each run.
     */
    interface RequestListener {
        void onComplete(Request request);
    }

    /** The number of failed runs. */
    int getFailureCount();

    /** Whether the last run succeeded. */
    boolean isFinished();

    /** The status. */
    int getStatus();

    /** Sets the listener; null removes it. */
    void setListener(RequestListener listener);

    /** Runs the request; called off the main thread. */
    void execute(Context context);
}
