/*
 * Holds device identifiers in a store loaded from the application context and hands them to
 * callbacks once the store has them. Registering a callback reloads the store and, if values are
 * still missing, asks the updater to fetch them; loadBundle merges incoming values and then
 * triggers delivery. One lock guards the callback maps and store writes, callbacks are invoked
 * outside it, and each callback is removed once it has been notified.
 */
package com.yandex.metrica.impl.startup;

import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.IIdentifierCallback;
import com.yandex.metrica.impl.IdentifierUpdater;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class IdentifierController implements IdentifierProvider {
    private final Object lock = new Object();
    /**
     * Callbacks are weak keys used as a set, so a callback that nothing else references drops out
     * without being notified.
     */
    private final Map<IIdentifierCallback, Object> identifierCallbacks = new WeakHashMap<IIdentifierCallback, Object>();
    private final Map<IIdentifierCallback, Object> allCallbacks = new WeakHashMap<IIdentifierCallback, Object>();
    private final IdentifierUpdater updater;
    private final IdentifierStore store;

    public IdentifierController(IdentifierUpdater updater, Context context) {
        this.updater = updater;
        updater.setController(this);
        this.store = new IdentifierStore(context.getApplicationContext());
        this.store.load();
    }

    @Override
    public String getDeviceId() {
        return this.store.getDeviceId();
    }

    @Override
    public String getUuid() {
        return this.store.getUuid();
    }

    public void registerCallback(IIdentifierCallback internalCallback) {
        synchronized (this.lock) {
            // Reloading first picks up values persisted since construction, so the update below is
            // requested only if they are still incomplete.
            if (!this.store.has(IdentifierStore.Scope.ALL)) {
                this.store.load();
            }

            this.allCallbacks.put(internalCallback, null);
            if (!this.store.has(IdentifierStore.Scope.ALL)) {
                this.updater.update();
            }
        }

        // Runs outside the lock; if the store is already complete, the new callback receives
        // values right away.
        this.notifyCallbacks();
    }

    public void loadBundle(Bundle bundle) {
        synchronized (this.lock) {
            this.store.putMissing(bundle);
        }

        this.notifyCallbacks();
    }

    public void refresh() {
        if (!this.store.has(IdentifierStore.Scope.ALL)) {
            this.updater.update();
        }

    }

    void notifyCallbacks() {
        Map<IIdentifierCallback, Object> identifierCallbacksToNotify = new WeakHashMap<IIdentifierCallback, Object>();
        Map<String, String> identifiers = new HashMap<String, String>();
        Map<IIdentifierCallback, Object> allCallbacksToNotify = new WeakHashMap<IIdentifierCallback, Object>();
        Map<String, String> allValues = new HashMap<String, String>();
        // Snapshot and clear under the lock so each queued callback fires once, then call out to
        // callbacks without holding the lock.
        synchronized (this.lock) {
            if (this.store.has(IdentifierStore.Scope.IDENTIFIERS)) {
                identifierCallbacksToNotify.putAll(this.identifierCallbacks);
                this.identifierCallbacks.clear();
                this.store.copyIdentifiers(identifiers);
            }

            if (this.store.has(IdentifierStore.Scope.ALL)) {
                allCallbacksToNotify.putAll(this.allCallbacks);
                this.allCallbacks.clear();
                this.store.copyAll(allValues);
            }
        }

        for (IIdentifierCallback callback : identifierCallbacksToNotify.keySet()) {
            callback.onReceive(identifiers);
        }

        for (IIdentifierCallback callback : allCallbacksToNotify.keySet()) {
            callback.onReceive(allValues);
        }

        // The maps passed to onReceive are cleared here, so a callback must copy any values it
        // wants to keep.
        identifierCallbacksToNotify.clear();
        identifiers.clear();
        allCallbacksToNotify.clear();
        allValues.clear();
    }
}
