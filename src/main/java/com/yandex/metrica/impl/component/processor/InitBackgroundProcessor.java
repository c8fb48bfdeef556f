/*
 * Consumes background-init events. It forces the next flush check to flush, then stores the event,
 * retyped as a plain init, under a fresh storage session dated one second before now. Other events
 * continue down the chain.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

class InitBackgroundProcessor extends BaseProcessor {
    InitBackgroundProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        int eventType = event.getType();
        if (EventTypes.Type.EVENT_TYPE_INIT_BACKGROUND.getId() == eventType) {
            sessionComponent.setForceFlush(true);
            sessionComponent.handleEventAfterCleanup(ReportEvent.withType(event, EventTypes.Type.EVENT_TYPE_INIT));
        } else {
            super.handleEvent(event);
        }
    }
}
