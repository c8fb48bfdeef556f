package com.yandex.metrica;

import java.util.Map;

/**
 * Receives the identifiers (device id and uuid) once they are known.
 */
public interface IIdentifierCallback {
    void onReceive(Map<String, String> identifiers);
}
