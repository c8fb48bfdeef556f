/*
 * When a session has just been started by an event other than init or activity start, it first
 * writes an alive event for the previous session from the snapshot. It then forces a flush and
 * stores a synthetic activity start. Every event except a manual session start then continues down
 * the chain, so manual starts end here.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.component.session.SessionState;

class SessionContinueProcessor extends SessionEventProcessor {
    SessionContinueProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleSessionEvent(ReportEvent event, SessionState sessionState) {
        boolean initiatesSessionStart = EventTypes.Type.EVENT_TYPE_INIT.getId() != event.getType() &&
                EventTypes.Type.EVENT_TYPE_ACTIVITY_START.getId() != event.getType();
        if (sessionState.isNewSession() && initiatesSessionStart) {
            sessionComponent.sendAliveEvent(sessionState, event);
            sessionComponent.setForceFlush(true);
            sessionComponent.handleSessionEvent(ReportEvent.withType(event, EventTypes.Type.EVENT_TYPE_ACTIVITY_START));
        }

        if (EventTypes.Type.EVENT_TYPE_SESSION_START_MANUALLY.getId() != event.getType()) {
            super.handleSessionEvent(event, sessionState);
        }
    }
}
