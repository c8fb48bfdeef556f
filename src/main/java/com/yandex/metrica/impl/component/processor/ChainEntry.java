package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;

/**
 * A chain of processors: events enter at the first, forwardTo links the last to what follows.
 */
class ChainEntry {
    private final EventProcessor first;
    private EventProcessor last;

    ChainEntry(EventProcessor first) {
        this.first = first;
        this.last = first;
    }

    ChainEntry then(EventProcessor processor) {
        forwardTo(processor);
        last = processor;
        return this;
    }

    void handleEvent(ReportEvent event) {
        first.handleEvent(event);
    }

    void forwardTo(EventProcessor processor) {
        last.forwardTo(processor);
    }
}
