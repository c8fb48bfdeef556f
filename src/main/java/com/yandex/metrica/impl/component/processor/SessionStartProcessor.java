/*
 * Entry of the session chain. It takes a session snapshot, clears the pause time for init,
 * background-init and manual-start events, and restarts an expired session for activity-start,
 * manual-start and init events. The snapshot records whether a new session began, and every event
 * then continues down the chain with it.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.component.session.SessionState;

class SessionStartProcessor extends SessionEventProcessor {
    SessionStartProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        // Taken first, so the snapshot describes the session as it was before any restart below.
        SessionState sessionState = sessionComponent.createSessionState();
        int eventType = event.getType();

        boolean forcePause = EventTypes.Type.EVENT_TYPE_INIT.getId() == eventType
                || EventTypes.Type.EVENT_TYPE_INIT_BACKGROUND.getId() == eventType
                || EventTypes.Type.EVENT_TYPE_SESSION_START_MANUALLY.getId() == eventType;
        if (forcePause) {
            // With a pause time of 0, the expiry test compares total seconds since boot with the
            // timeout, so the restart below starts a new session once the device has been up
            // longer than the timeout.
            sessionComponent.resetPauseTime();
        }

        boolean restartSession = EventTypes.Type.EVENT_TYPE_ACTIVITY_START.getId() == eventType
                || EventTypes.Type.EVENT_TYPE_SESSION_START_MANUALLY.getId() == eventType
                || EventTypes.Type.EVENT_TYPE_INIT.getId() == eventType;
        if (restartSession) {
            sessionState.setNewSession(sessionComponent.restartSessionIfExpired());
        }

        super.handleSessionEvent(event, sessionState);
    }
}
