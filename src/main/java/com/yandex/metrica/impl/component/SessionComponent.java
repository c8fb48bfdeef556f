/*
 * Keeps one component's session clock and counters, commits them to per-component preferences as
 * they change, and writes numbered, timestamped events to storage. Events enter through onEvent
 * and pass through an EventDispatcher whose processors call back into the session methods here;
 * every stored event notifies the TaskRunner. Uptime is measured from elapsedOrigin, which is
 * reset whenever a new session starts, so in-session timestamps count seconds since that start. A
 * dedicated HandlerThread runs the delayed shutdown, which releases the task runner and storage
 * and stops the thread.
 */
package com.yandex.metrica.impl.component;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yandex.metrica.CounterConfiguration;
import com.yandex.metrica.impl.Constants;
import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ObserverRegistry;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.TaskRunner;
import com.yandex.metrica.impl.Utils;
import com.yandex.metrica.impl.component.processor.EventDispatcher;
import com.yandex.metrica.impl.component.session.SessionState;
import com.yandex.metrica.impl.db.EventStorage;
import com.yandex.metrica.impl.db.StorageFactory;
import com.yandex.metrica.impl.preferences.ComponentPreferences;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SessionComponent implements ComponentHost {
    final private ComponentId componentId;
    private CounterConfiguration configuration;

    final private TaskRunner taskRunner;
    final private Context context;
    /**
     * Posted on taskHandler by scheduleShutdown and run after Constants.SHUTDOWN_DELAY.
     */
    private Runnable shutdownTask = new Runnable() {
        @Override
        public void run() {
            SessionComponent.this.shutdown();
        }
    };
    private ObserverRegistry observers = new ObserverRegistry();
    /**
     * Set by the foreground, init and session-start paths; flushIfNeeded flushes once and then
     * clears it.
     */
    private boolean forceFlush = false;
    private boolean stopped = false;

    /**
     * elapsedRealtime in milliseconds from which getUptimeSeconds counts; it moves to now whenever
     * a session starts.
     */
    private long elapsedOrigin;
    /**
     * Wall-clock seconds at which the session started; it also serves as the session id, and a
     * negative value means there is no session.
     */
    private long sessionStartTime;
    /**
     * Uptime seconds of the last saved session state; handleEvent measures the session timeout
     * from it.
     */
    private long lastEventTime;
    private long lastRefreshTime;
    /**
     * -1 until a session has been counted; startNewSession turns any value of 0 or below into 1.
     */
    private long sessionCount;
    /**
     * Numbers events within the current session, while eventCount numbers events stored outside
     * one.
     */
    private AtomicLong sessionEventCount;
    private AtomicLong eventCount;

    private final Handler taskHandler;
    private final HandlerThread taskThread;

    private ComponentPreferences componentPrefs, packagePrefs;
    private EventStorage eventStorage;
    private EventDispatcher eventDispatcher;

    /**
     * Order matters here. The preferences exist before loadState reads them, and the thread is
     * started before its Looper is taken. The configuration is set before storage, the task runner
     * and the dispatcher receive this component.
     */
    public SessionComponent(final Context context, final Executor executor, ComponentId componentId,
                            final CounterConfiguration counterConfiguration) {
        this.context = context.getApplicationContext();
        this.componentId = componentId;
        // Preferences are keyed by the full id string, so a plain and a non-plain id for one
        // package keep separate state.
        componentPrefs = new ComponentPreferences(this.context, componentId.toString());
        String packageName = this.context.getPackageName();
        ComponentId packageComponentId = packageName != null && !TextUtils.isEmpty(packageName) ? new ComponentId(packageName, null, true) : null;
        // A second store keyed by the host package alone; setCollectInstalledApps mirrors into it
        // when this component is that package.
        packagePrefs = new ComponentPreferences(this.context, packageComponentId.toString());

        loadState();

        taskThread = new HandlerThread("TaskHandler [" + componentId.getName() + "]");
        taskThread.start();

        taskHandler = new Handler(taskThread.getLooper());
        updateConfiguration(counterConfiguration);

        observers.register(this);

        eventStorage = StorageFactory.create(this);
        taskRunner = new TaskRunner(this, executor);

        eventDispatcher = new EventDispatcher(this);
        eventDispatcher.start();
    }

    public void onEvent(ReportEvent event) {
        // Events are dropped unless Utils.isEnabled accepts the observers' current state.
        if (Utils.isEnabled(observers.getState())) {
            eventDispatcher.handleEvent(event);
        }
    }

    /**
     * Reads persisted state, using defaults on first run. The origin defaults to now, so uptime
     * starts at 0. The origin must be loaded before lastEventTime, because that default is
     * computed from it. Both values are written back so the next load reuses them.
     */
    void loadState() {
        componentPrefs.readLegacySessionId(-1);
        componentPrefs.readLegacyEventNumber(0);
        componentPrefs.readLegacyGlobalEventNumber(0);
        elapsedOrigin = componentPrefs.getElapsedOrigin(SystemClock.elapsedRealtime());
        lastEventTime = componentPrefs.getLastEventTime(getUptimeSeconds());
        lastRefreshTime = componentPrefs.getLastRefreshTime(0L);
        sessionStartTime = componentPrefs.getSessionStartTime(-1L);
        sessionCount = componentPrefs.getSessionCount(-1L);
        sessionEventCount = new AtomicLong(componentPrefs.getSessionEventCount(0L));
        eventCount = new AtomicLong(componentPrefs.getEventCount(0L));

        componentPrefs.putElapsedOrigin(elapsedOrigin).putLastEventTime(lastEventTime).commit();
    }

    /**
     * Picks between the live session and the global counter. Example: with a timeout of 10, a last
     * event at uptime 100 and an active session, an event at 108 (8 <= 10) gets the next session
     * number, the session id and an uptime timestamp. An event at 115 (15 > 10) goes to the global
     * counter instead.
     */
    public void handleEvent(ReportEvent event) {
        // -2 marks an event stored outside any session; it fails isValidTimestamp like every
        // negative id.
        long sessionId = -2;
        long timestamp = getUptimeSeconds();
        long eventNumber;

        if (getUptimeSeconds() - lastEventTime <= configuration.getSessionTimeout() && hasActiveSession()) {
            eventNumber = sessionEventCount.incrementAndGet();
            sessionId = sessionStartTime;
            componentPrefs.putSessionEventCount(eventNumber).commit();
        } else {
            // outside of a live session the event is stamped with wall-clock seconds
            eventNumber = eventCount.incrementAndGet();
            timestamp = System.currentTimeMillis() / 1000;
            componentPrefs.putEventCount(eventNumber).commit();
        }

        storeEvent(event, eventNumber, timestamp, sessionId);
    }

    /**
     * Snapshot of the persisted session taken before an event changes it. Its event number is the
     * stored count plus one, so a stored count of 4 gives 5. The start time is read from
     * preferences, not from the field.
     */
    public SessionState createSessionState() {
        long sessionTimestamp = componentPrefs.getSessionStartTime(-1L);
        long eventCount = componentPrefs.getSessionEventCount(0L) + 1;
        long lastEventTime = this.lastEventTime;

        return new SessionState(sessionTimestamp, eventCount, lastEventTime);
    }

    /**
     * A pause time of 0 makes isSessionExpired compare total seconds since boot with the timeout.
     */
    public void resetPauseTime() {
        componentPrefs.putPauseTime(0L).commit();
    }

    /**
     * Takes the next in-session number and persists the counter after the event is stored.
     */
    public void handleSessionEvent(ReportEvent event) {
        long sessCount = sessionEventCount.incrementAndGet();
        storeEvent(event, sessCount, getUptimeSeconds(), sessionStartTime);
        componentPrefs.putSessionEventCount(sessCount).commit();
    }

    /**
     * Writes an alive event for the session described by the snapshot, reusing its number and last
     * event time; nothing is written when the snapshot's id is negative.
     */
    public void sendAliveEvent(SessionState state, ReportEvent event) {
        if (isValidTimestamp(state.getSessionId())) {
            storeEvent(ReportEvent.withType(event, EventTypes.Type.EVENT_TYPE_ALIVE),
                    state.getEventNumber(), state.getLastEventTime(), state.getSessionId());
        }
    }

    /**
     * Number 0 files the event under the current session without using up a session number.
     */
    public void handleEventWithCurrentSession(ReportEvent event) {
        storeEvent(event, 0, getUptimeSeconds(), sessionStartTime);
    }

    /**
     * Opens a storage session one second before now, clamped at 0 (wall-clock 1000 gives 999), and
     * files the event under it. The component's own sessionStartTime and counters are left
     * unchanged.
     */
    public void handleEventAfterCleanup(ReportEvent event) {
        long timestamp = Math.max(System.currentTimeMillis() / 1000 - 1, 0);
        eventStorage.startSession(timestamp);
        storeEvent(event, 0, getUptimeSeconds(), timestamp);
    }

    private void storeEvent(ReportEvent event, long number, long timestamp,
                            long sessionId) {
        this.eventStorage.insert(event, number, timestamp, sessionId);
        taskRunner.onEventStored();
    }

    /**
     * Returns true when a new session was started. If the session has not expired, it reloads the
     * session from preferences and stamps the pause time with the current seconds since boot. A
     * stored start below 0 still forces a new session.
     */
    public boolean restartSessionIfExpired() {
        boolean result = true;

        if (isSessionExpired()) {
            startNewSession();
        } else {
            sessionStartTime = componentPrefs.getSessionStartTime(-1L);
            sessionEventCount.set(componentPrefs.getSessionEventCount(0L));
            componentPrefs.putPauseTime(SystemClock.elapsedRealtime()/1000).commit();

            if (!hasActiveSession()) {
                startNewSession();
            } else {
                result = false;
            }
        }

        return result;
    }

    public boolean isSessionExpired() {
        long pauseTime = componentPrefs.getPauseTime(0L);
        // Example: pause 500, now 512, timeout 10: 12 >= 10, so the session has expired.
        return (((SystemClock.elapsedRealtime() / 1000) - pauseTime) >= configuration.getSessionTimeout());
    }

    /**
     * Counts sessions from 1 even if the stored count was -1 or 0 and restarts in-session
     * numbering. It moves elapsedOrigin to now so uptime restarts at 0. Storage is told about the
     * new session before the preferences are written.
     */
    private void startNewSession() {
        sessionStartTime = System.currentTimeMillis() / 1000;
        if (sessionCount <= 0) {
            sessionCount = 1;
        } else {
            sessionCount += 1;
        }
        sessionEventCount.set(0);
        eventStorage.startSession(sessionStartTime);

        elapsedOrigin = SystemClock.elapsedRealtime();
        componentPrefs.putElapsedOrigin(elapsedOrigin).commit();
        saveSessionState();
    }

    public void saveSessionState() {
        // Records the current uptime as lastEventTime and the current seconds since boot as pause
        // time, then commits all session fields in one batch.
        lastEventTime = getUptimeSeconds();
        componentPrefs.putSessionStartTime(sessionStartTime).putPauseTime(SystemClock.elapsedRealtime() / 1000).putSessionCount(sessionCount).
                putSessionEventCount(sessionEventCount.get()).putLastEventTime(lastEventTime).commit();
    }

    public synchronized void updateConfiguration(CounterConfiguration configuration) {
        this.configuration = configuration;
        // Observers are notified after the field is replaced, so they read the new configuration.
        observers.onConfigurationUpdated(this);
    }

    @Override
    public void flushIfNeeded() {
        // Example: 3 session events plus 7 global events with 5 per flush give 10 % 5 == 0, which
        // is flush time.
        boolean isFlushTime = 0 == (sessionEventCount.get() + eventCount.get()) % configuration.getEventsPerFlush();
        if (isFlushTime | forceFlush) {
            flushTasks();
            // The flag is cleared only after a flush, so a forced request stays pending until
            // then.
            forceFlush = false;
        }
    }

    /**
     * Marks the component stopped, releases the task runner and storage, then drops every pending
     * handler message, including queued shutdowns, before quitting the thread.
     */
    public synchronized void shutdown() {
        stopped = true;
        Utils.release(taskRunner);
        StorageFactory.release(eventStorage);
        taskHandler.removeCallbacksAndMessages(null);
        taskThread.quit();
    }

    public void scheduleShutdown() {
        taskHandler.postDelayed(shutdownTask, Constants.SHUTDOWN_DELAY);
    }

    public synchronized void resumeTasks() {
        taskRunner.resume();
    }

    /**
     * Any negative value, such as -1 or -2, means no session.
     */
    static boolean isValidTimestamp(long timestamp) {
        return timestamp >= 0;
    }

    public boolean hasActiveSession() {
        return isValidTimestamp(sessionStartTime);
    }

    public synchronized void flushTasks() {
        taskRunner.flush();
    }

    @Override
    public ObserverRegistry getObservers() {
        return observers;
    }

    public EventStorage getEventStorage() {
        return eventStorage;
    }

    @Override
    public CounterConfiguration getConfiguration() {
        return configuration;
    }

    public ResultReceiver getResultReceiver() {
        return configuration != null ? configuration.getResultReceiver() : null;
    }

    private long getUptimeSeconds() {
        // Example: an origin of 10000 ms and a current time of 25500 ms give 15 seconds,
        // truncated.
        return TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - elapsedOrigin);
    }

    @Override
    public ComponentId getComponentId() {
        return componentId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public Handler getTaskHandler() {
        return taskHandler;
    }

    @Override
    public synchronized boolean isShutdown() {
        return stopped;
    }

    /**
     * This component's store is always updated. The package store is updated only when the
     * component name equals the host package.
     */
    public void setCollectInstalledApps(boolean collectInstalledApps) {
        componentPrefs.putCollectInstalledApps(collectInstalledApps).commit();
        String packageName = this.context.getPackageName();
        if (packageName.equals(componentId.getName())) {
            packagePrefs.putCollectInstalledApps(collectInstalledApps).commit();
        }
    }

    /**
     * Forces a flush at the next check and stores the event through handleEvent; with refresh, the
     * wall-clock refresh time is also recorded and persisted.
     */
    public void handleForegroundEvent(ReportEvent event, boolean refresh) {
        setForceFlush(true);
        handleEvent(event);

        if (refresh) {
            lastRefreshTime = System.currentTimeMillis() / 1000;
            componentPrefs.putLastRefreshTime(lastRefreshTime).commit();
        }
    }

    /**
     * Example: a last refresh at 0 and a current time of 90000 s give 90000 > 86400, so a refresh
     * is due if identity is ready.
     */
    public boolean isDailyRefreshDue() {
        // 86400 seconds is one day
        return isReadyForIdentity() && ((System.currentTimeMillis() / 1000)
                - lastRefreshTime > 86400L);
    }

    public boolean isReadyForIdentity() {
        // Both stores must allow collection (the default is true), and at least two sessions must
        // have been counted.
        return packagePrefs.getCollectInstalledApps(true) && componentPrefs.getCollectInstalledApps(true) && sessionCount >= 2;
    }

    public void setForceFlush(boolean forceFlush) {
        this.forceFlush = forceFlush;
    }
}
