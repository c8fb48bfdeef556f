/*
 * Tracks a request's start, success and failure counts and reports each completion to a weakly
 * held listener on the main thread. Subclasses call super.execute before running, then onComplete
 * with the outcome.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class BaseRequest implements Request {
	private int startCount = 0;
	private int successCount = 0;
	private int failureCount = 0;
	private boolean finished;
	private WeakReference<RequestListener> listenerRef;
	private int status = 0;

	protected final void onComplete(boolean successful) {
		if (successful)
			successCount++;
		else
			failureCount++;
		// Only the latest outcome counts: a failure after an earlier success sets finished back to
		// false.
		finished = successful;
		synchronized (this) {
			if (listenerRef != null && listenerRef.get() != null)
				handler.post(notifyRunnable);
		}
	}

	/**
	 * Created with the main looper, so the listener runs on the UI thread whichever thread
	 * completed the request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable notifyRunnable = new Runnable() {
		@Override
		public final void run() {
			// Locking the request keeps setListener from swapping the listener mid-notification.
			synchronized (BaseRequest.this) {
				if (listenerRef != null) {
					RequestListener listener = listenerRef.get();
					if (listener != null)
						listener.onComplete(BaseRequest.this);
				}
			}
		}
	};

	@Override
	public final int getFailureCount() {
		return failureCount;
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int st) {
		status = st;
	}

	@Override
	public synchronized final void setListener(RequestListener listener) {
		listenerRef = null;
		if (listener != null) {
			listenerRef = new WeakReference<RequestListener>(listener);
		}
	}

	@Override
	public void execute(Context context) {
		finished = false;
		startCount++;
	}
}
