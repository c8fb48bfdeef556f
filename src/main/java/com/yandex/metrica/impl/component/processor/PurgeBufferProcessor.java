/*
 * Consumes purge-buffer events by flushing the component's pending tasks at once without storing
 * the event; anything else goes to the next processor.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

class PurgeBufferProcessor extends BaseProcessor {
    PurgeBufferProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        int eventType = event.getType();
        if (EventTypes.Type.EVENT_TYPE_PURGE_BUFFER.getId() == eventType) {
            sessionComponent.flushTasks();
        } else {
            super.handleEvent(event);
        }
    }
}
