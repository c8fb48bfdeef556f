package com.yandex.metrica.impl.component.processor;

/**
 * The last link of a chain: nothing comes after it.
 */
abstract class TerminalProcessor extends EventProcessor {
    @Override
    void forwardTo(EventProcessor processor) {
    }
}
