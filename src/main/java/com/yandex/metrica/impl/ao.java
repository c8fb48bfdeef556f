package com.yandex.metrica.impl;

public final class ao {
    private ao() {
    }

    /** True for a null or empty string. */
    public static boolean a(String value) {
        return StringUtils.isEmpty(value);
    }
}
