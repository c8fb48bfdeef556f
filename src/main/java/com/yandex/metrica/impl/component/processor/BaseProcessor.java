package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

/**
 * A processor of a component. By default an event passes on to the next processor.
 */
abstract class BaseProcessor extends EventProcessor {
    final SessionComponent sessionComponent;
    EventProcessor next;

    BaseProcessor(final SessionComponent sessionComponent) {
        this.sessionComponent = sessionComponent;
    }

    @Override
    void handleEvent(ReportEvent event) {
        if (next != null) {
            next.handleEvent(event);
        }
    }

    @Override
    void forwardTo(EventProcessor processor) {
        next = processor;
    }
}
