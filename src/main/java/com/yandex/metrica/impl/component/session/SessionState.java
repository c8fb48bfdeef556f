package com.yandex.metrica.impl.component.session;

/**
 * A session as it stood when an event arrived: its id, the number its next event takes, its last
 * event time, and whether the event opened a new session.
 */
public class SessionState {
    private final long sessionId;
    private final long eventNumber;
    private final long lastEventTime;
    private boolean newSession;

    public SessionState(long sessionId, long eventNumber, long lastEventTime) {
        this.sessionId = sessionId;
        this.eventNumber = eventNumber;
        this.lastEventTime = lastEventTime;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getEventNumber() {
        return eventNumber;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public boolean isNewSession() {
        return newSession;
    }

    public void setNewSession(boolean newSession) {
        this.newSession = newSession;
    }
}
