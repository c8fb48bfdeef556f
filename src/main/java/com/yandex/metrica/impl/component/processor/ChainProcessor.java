/*
 * Runs each event through a fresh ProcessorPipeline whose tail leads back to this processor's
 * inherited handling, so events the pipeline does not consume continue along this processor's own
 * chain.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

public class ChainProcessor extends BaseProcessor {
    /**
     * Calls BaseProcessor.handleEvent of the outer instance directly; calling the override would
     * rebuild the pipeline and recurse forever.
     */
    final EventProcessor terminal = new TerminalProcessor() {
        @Override
        void handleEvent(ReportEvent event) {
            ChainProcessor.super.handleEvent(event);
        }
    };

    ChainProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        // A new pipeline is built and started for every event.
        EventStep steps = new ProcessorPipeline(sessionComponent);
        steps.start();
        steps.forwardTo(terminal);
        steps.handleEvent(event);
    }
}
