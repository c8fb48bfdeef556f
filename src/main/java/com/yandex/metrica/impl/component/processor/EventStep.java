/*
 * Head of a processor chain whose start is left to subclasses. Events and the forwarding target go
 * to the first entry and are ignored while there is none.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;

abstract class EventStep {
    protected ChainEntry next;

    public abstract void start();

    public void handleEvent(ReportEvent event) {
        if (next != null) {
            next.handleEvent(event);
        }
    }

    void forwardTo(EventProcessor processor) {
        if (next != null) {
            next.forwardTo(processor);
        }
    }
}
