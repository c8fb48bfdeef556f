package com.yandex.metrica.impl;

import com.yandex.metrica.CounterConfiguration;
import com.yandex.metrica.impl.component.ComponentHost;

/**
 * Follows the configuration of the component registered with it; that configuration is the state
 * that decides whether events are handled.
 */
public class ObserverRegistry {
    private volatile CounterConfiguration state;

    public void register(ComponentHost host) {
        onConfigurationUpdated(host);
    }

    public void onConfigurationUpdated(ComponentHost host) {
        state = host.getConfiguration();
    }

    public CounterConfiguration getState() {
        return state;
    }
}
