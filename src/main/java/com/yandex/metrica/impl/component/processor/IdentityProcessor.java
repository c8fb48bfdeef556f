/*
 * Turns identity and ad-identity requests into foreground events and passes every other type on.
 * An identity request is replaced only when a daily refresh is due, and that path also records the
 * refresh time. An ad-identity request is built with identity readiness as its last argument. A
 * request that yields no event is dropped rather than forwarded.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

class IdentityProcessor extends BaseProcessor {
    IdentityProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        ReportEvent newEvent = null;
        boolean refresh = false;

        int eventType = event.getType();
        boolean isIdentityEvent = EventTypes.Type.EVENT_TYPE_IDENTITY.getId() == eventType;
        isIdentityEvent |= EventTypes.Type.EVENT_TYPE_AD_IDENTITY.getId() == eventType;

        if (isIdentityEvent) {
            if (EventTypes.Type.EVENT_TYPE_IDENTITY.getId() == event.getType()) {
                if (sessionComponent.isDailyRefreshDue()) {
                    newEvent = ReportEvent.forIdentity(sessionComponent.getContext(), event, true);
                    refresh = true;
                }
            } else if (EventTypes.Type.EVENT_TYPE_AD_IDENTITY.getId() == event.getType()) {
                newEvent = ReportEvent.forIdentity(sessionComponent.getContext(), event,
                        sessionComponent.isReadyForIdentity());
            }

            if (newEvent != null) {
                // Forces a flush and stores the event through the session path; refresh is true
                // only in the daily identity case.
                sessionComponent.handleForegroundEvent(newEvent, refresh);
            }
        } else {
            super.handleEvent(event);
        }
    }
}
