/*
 * start links the processors from Identity through InitBackground, in the order written, ending in
 * a terminal step. An event reaching that step goes to sessionComponent.handleEvent. The chain
 * exists only after start has run.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

/**
 * A component's processors in order. What none of them consumes is stored with the component's
 * numbering.
 */
public class EventDispatcher extends EventStep {
    private final SessionComponent sessionComponent;

    public EventDispatcher(final SessionComponent sessionComponent) {
        this.sessionComponent = sessionComponent;
    }

    @Override
    public void start() {
        // Each then links the previous last processor to the new one, so events visit them in this
        // listed order.
        next = new ChainEntry(new IdentityProcessor(sessionComponent))
                .then(new CollectAppsProcessor(sessionComponent))
                .then(new PurgeBufferProcessor(sessionComponent))
                .then(new ActivityEndProcessor(sessionComponent))
                .then(new ChainProcessor(sessionComponent))
                .then(new InitBackgroundProcessor(sessionComponent))
                .then(new TerminalProcessor() {
                    // Being terminal, its forwardTo ignores anything linked after it.
                    @Override
                    void handleEvent(ReportEvent event) {
                        sessionComponent.handleEvent(event);
                    }
                });
    }
}
