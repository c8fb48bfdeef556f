/*
 * Consumes collect-installed-apps update events by copying the flag from the current configuration
 * into the component's preferences; the event's own payload is not read. Other events pass to the
 * next processor.
 */
package com.yandex.metrica.impl.component.processor;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.SessionComponent;

public class CollectAppsProcessor extends BaseProcessor {
    public CollectAppsProcessor(final SessionComponent sessionComponent) {
        super(sessionComponent);
    }

    @Override
    void handleEvent(ReportEvent event) {
        int eventType = event.getType();
        boolean isUpdateEvent = EventTypes.Type.EVENT_TYPE_UPDATE_COLLECT_INSTALLED_APPS.getId() == eventType;

        if (isUpdateEvent) {
            final boolean collectInstalledApps = sessionComponent.getConfiguration().isCollectInstalledApps();
            sessionComponent.setCollectInstalledApps(collectInstalledApps);
        } else {
            super.handleEvent(event);
        }
    }
}
