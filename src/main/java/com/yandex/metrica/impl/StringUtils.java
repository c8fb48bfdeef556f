/*
 * Null and zero-length strings both count as empty; whitespace does not.
 */
package com.yandex.metrica.impl;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
