/*
 * Saves a slot's session id and timestamp through DataStorage as a request, completing with the
 * storage result.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.utils.DataStorage;

public final class StoreDataRequest extends BaseRequest {
    private int slotId;
    private String sessionId;
    private long timestamp;

    public StoreDataRequest(long timestamp, int slotId, String sessionId) {
        this.slotId = slotId;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
    }

    @Override
    public final void execute(Context context) {
        super.execute(context);
        DataStorage inst = DataStorage.getInstance(context);
        // No storage instance counts as a failure, so the listener is still notified.
        if (inst == null)
            onComplete(false);
        else {
            // The slot id is stored as its decimal string, e.g. 42 becomes "42".
            boolean res = inst.storeSession(Integer.toString(slotId), sessionId, timestamp);
            Tracer.d("StoreDataRequest complete with status: " + res);
            onComplete(res);
        }
    }
}
