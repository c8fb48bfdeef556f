package com.yandex.metrica.impl.startup;

import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.IIdentifierCallback;
import com.yandex.metrica.impl.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IdentifierController implements IdentifierProvider {
    private final Object lock = new Object();
    /**
     * Callbacks are weak keys, so a caller that is no longer referenced is dropped without being
     * notified.
     */
    private final Map<IIdentifierCallback, Object> identifierCallbacks = new WeakHashMap();
    private final Map<IIdentifierCallback, Object> allCallbacks = new WeakHashMap();
    private final ai updater;
    private final c store;

    public IdentifierController(ai updater, Context context) {
        this.updater = updater;
        updater.a(this);
        // The application context is used so the store does not hold on to an activity.
        this.store = new c(context.getApplicationContext());
        // Loads the stored identifiers right away so the getters can answer before any update
        // runs.
        this.store.c();
    }

    @Override
    public String getDeviceId() {
        return this.store.d();
    }

    @Override
    public String getUuid() {
        return this.store.e();
    }

    /**
     * Each callback fires once, as soon as the store has all values; until then it waits in
     * allCallbacks.
     */
    public void registerCallback(IIdentifierCallback internalCallback) {
        synchronized (this.lock) {
            // Reloads the store before deciding whether a network update is needed, since values
            // may have been saved since construction.
            if (!this.store.a(c.a.ALL)) {
                this.store.c();
            }

            this.allCallbacks.put(internalCallback, null);
            if (!this.store.a(c.a.ALL)) {
                this.updater.d();
            }
        }

        // Called outside the lock because callbacks run user code, which may register again.
        this.notifyCallbacks();
    }

    public void loadBundle(Bundle bundle) {
        synchronized (this.lock) {
            // A bundle may complete the store, so waiting callbacks are flushed right after.
            this.store.a(bundle);
        }

        this.notifyCallbacks();
    }

    /**
     * Unlike registerCallback, this neither takes the lock nor reloads the store.
     */
    public void refresh() {
        if (!this.store.a(c.a.ALL)) {
            this.updater.d();
        }

    }

    /**
     * Copies the waiting callbacks and values under the lock and clears the originals, then calls
     * them outside it. A callback therefore gets at most one onReceive, and one that registers
     * from inside onReceive waits for the next call.
     */
    void notifyCallbacks() {
        Map cba = new WeakHashMap();
        Map<String, String> ba = new HashMap<String, String>();
        Map acba = new WeakHashMap();
        Map<String, String> aba = new HashMap<String, String>();
        synchronized (this.lock) {
            if (this.store.a(c.a.IDENTIFIERS)) {
                cba.putAll(this.identifierCallbacks);
                this.identifierCallbacks.clear();
                this.store.b(ba);
            }

            if (this.store.a(c.a.ALL)) {
                acba.putAll(this.allCallbacks);
                this.allCallbacks.clear();
                this.store.a(aba);
            }
        }

        IIdentifierCallback callback;
        Iterator iterator;
        for (iterator = cba.keySet().iterator(); iterator.hasNext(); callback.onReceive(ba)) {
            callback = (IIdentifierCallback) iterator.next();
        }

        for (iterator = acba.keySet().iterator(); iterator.hasNext(); callback.onReceive(aba)) {
            callback = (IIdentifierCallback) iterator.next();
        }

        cba.clear();
        ba.clear();
        acba.clear();
        aba.clear();
    }
}
