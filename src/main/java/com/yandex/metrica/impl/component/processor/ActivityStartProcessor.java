/*
 * Handles activity-start events inside the session chain. When the start did not open a new
 * session, it only saves session state and stops there. New-session starts and all other events
 * continue down the chain with the same snapshot.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.component.session.SessionState;

class ActivityStartProcessor extends SessionEventProcessor {
    ActivityStartProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleSessionEvent(ReportEvent event, SessionState sessionState) {
        boolean startEvent = !sessionState.isNewSession() && EventTypes.Type.EVENT_TYPE_ACTIVITY_START.getId() == event.getType();
        if (startEvent) {
            sessionComponent.saveSessionState();
        } else {
            super.handleSessionEvent(event, sessionState);
        }
    }
}
