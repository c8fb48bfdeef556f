/*
 * Contract for one link of a chain: handle an event, and set where unhandled events go.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;

abstract class EventProcessor {
    abstract void handleEvent(ReportEvent event);
    abstract void forwardTo(EventProcessor processor);
}
