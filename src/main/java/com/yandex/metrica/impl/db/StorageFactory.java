package com.yandex.metrica.impl.db;

import com.yandex.metrica.impl.component.ComponentHost;

/**
 * Opens and closes the event storage of a component, one database per component id.
 */
public final class StorageFactory {
    private StorageFactory() {
    }

    public static EventStorage create(ComponentHost host) {
        return new EventStorage(host.getContext(), "metrica_" + host.getComponentId() + ".db");
    }

    public static void release(EventStorage storage) {
        storage.close();
    }
}
