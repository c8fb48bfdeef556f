/*
 * Consumes activity-end events by only saving session state, which stamps the pause time and last
 * event time; every other event type goes on to the next processor.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

class ActivityEndProcessor extends BaseProcessor {
    ActivityEndProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        int eventType = event.getType();
        if (EventTypes.Type.EVENT_TYPE_ACTIVITY_END.getId() == eventType) {
            sessionComponent.saveSessionState();
        } else {
            super.handleEvent(event);
        }
    }
}
