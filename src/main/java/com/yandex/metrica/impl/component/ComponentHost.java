/*
 * Contract a component exposes to the code that serves it: observers, identity, configuration,
 * Android context, a stopped flag, and a hook that flushes pending work when due.
 */
package com.yandex.metrica.impl.component;

import android.content.Context;

import com.yandex.metrica.CounterConfiguration;
import com.yandex.metrica.impl.ObserverRegistry;

public interface ComponentHost {
    ObserverRegistry getObservers();
    ComponentId getComponentId();
    boolean isShutdown();
    CounterConfiguration getConfiguration();
    Context getContext();
    void flushIfNeeded();
}
