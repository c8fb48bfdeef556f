/*
 * Lists the event kinds with the numeric ids that ReportEvent stores in place of the enum.
 */
package com.yandex.metrica.impl;

public final class EventTypes {
    private EventTypes() {
    }

    public enum Type {
        EVENT_TYPE_INIT(1),
        EVENT_TYPE_INIT_BACKGROUND(2),
        EVENT_TYPE_REGULAR(3),
        EVENT_TYPE_ACTIVITY_START(4),
        EVENT_TYPE_ACTIVITY_END(5),
        EVENT_TYPE_SESSION_START_MANUALLY(6),
        EVENT_TYPE_ALIVE(7),
        EVENT_TYPE_PURGE_BUFFER(8),
        EVENT_TYPE_IDENTITY(9),
        EVENT_TYPE_AD_IDENTITY(10),
        EVENT_TYPE_UPDATE_COLLECT_INSTALLED_APPS(11);

        /**
         * Ids run from 1 to 11 in declaration order. ReportEvent keeps only this number, so
         * changing one changes what is reported.
         */
        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
