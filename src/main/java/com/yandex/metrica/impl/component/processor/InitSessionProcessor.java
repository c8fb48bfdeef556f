/*
 * Handles init events in the session chain. When the snapshot says a new session began, it stores
 * the init under the current session, forces a flush, and adds a synthetic activity start numbered
 * within that session. An init that started no session is dropped. Other events move on.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.component.session.SessionState;

class InitSessionProcessor extends SessionEventProcessor {
    InitSessionProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleSessionEvent(ReportEvent event, SessionState sessionState) {
        int eventType = event.getType();
        if (EventTypes.Type.EVENT_TYPE_INIT.getId() == eventType) {
            if (sessionState.isNewSession()) {
                sessionComponent.handleEventWithCurrentSession(event);
                sessionComponent.setForceFlush(true);
                sessionComponent.handleSessionEvent(ReportEvent.withType(event, EventTypes.Type.EVENT_TYPE_ACTIVITY_START));
            }
        } else {
            super.handleSessionEvent(event, sessionState);
        }
    }
}
