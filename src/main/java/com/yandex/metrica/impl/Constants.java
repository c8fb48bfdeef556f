/*
 * Fixed values for the impl package: the shutdown delay and the report endpoint.
 */
package com.yandex.metrica.impl;

public final class Constants {
    /** Milliseconds a scheduled shutdown waits. */
    public static final long SHUTDOWN_DELAY = 10000L;
    /**
     * The endpoint TaskRunner posts each report to.
     */
    public static final String REPORT_URL = "https://report.metrica.example/report";

    private Constants() {
    }
}
