/*
 * Read-only access to the device id and UUID values.
 */
package com.yandex.metrica.impl.startup;

public interface IdentifierProvider {
    String getDeviceId();

    String getUuid();
}
