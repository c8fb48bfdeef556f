/*
 * Passes the session snapshot along while the next link is also a session processor. At the first
 * link that is not, it falls back to plain handleEvent, and the snapshot is no longer passed.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.component.session.SessionState;

abstract class SessionEventProcessor extends BaseProcessor {
    SessionEventProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    void handleSessionEvent(ReportEvent event, SessionState sessionState) {
        if (next instanceof SessionEventProcessor) {
            ((SessionEventProcessor)next).handleSessionEvent(event, sessionState);
        } else {
            next.handleEvent(event);
        }
    }
}
