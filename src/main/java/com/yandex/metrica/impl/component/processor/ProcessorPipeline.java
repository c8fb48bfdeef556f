package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.component.SessionComponent;

/**
 * The session steps: the session state is taken and the session restarted where due, then init,
 * activity start and the continuing session are handled.
 */
class ProcessorPipeline extends EventStep {
    private final SessionComponent sessionComponent;

    ProcessorPipeline(final SessionComponent sessionComponent) {
        this.sessionComponent = sessionComponent;
    }

    @Override
    public void start() {
        next = new ChainEntry(new SessionStartProcessor(sessionComponent))
                .then(new InitSessionProcessor(sessionComponent))
                .then(new ActivityStartProcessor(sessionComponent))
                .then(new SessionContinueProcessor(sessionComponent));
    }
}
