/*
 * Builds a SessionComponent whose command executor does nothing, feeds it ReportEvents of chosen
 * types, and reads back the rows its event storage wrote. Each test gets a fresh component from
 * setUp and compares rows as [type id, number, session id] lists in insertion order. Advancing
 * ShadowSystemClock moves past the session timeout, which decides whether a new session starts,
 * whether the old one is reported alive, or whether an event is stored without a session. The
 * sessions table is also counted to check how many sessions were opened.
 */
package com.yandex.metrica.impl.component;

import android.app.Application;
import android.database.Cursor;

import com.yandex.metrica.CounterConfiguration;
import com.yandex.metrica.impl.EventTypes.Type;
import com.yandex.metrica.impl.ReportEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Session rules of SessionComponent's processors, read back from its event storage. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    private SessionComponent component;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The same configuration feeds ComponentId.create and the component, with "key" as API key
        // and the app's package name.
        CounterConfiguration configuration = new CounterConfiguration("key", app.getPackageName());
        // flushes go nowhere, so stored rows stay
        component = new SessionComponent(app, command -> { }, ComponentId.create(app, configuration, null, null), configuration);
    }

    private void send(Type type) {
        // The event name is the type's name and the value is null, so only the type affects the
        // outcome.
        component.onEvent(new ReportEvent(type, type.name(), null));
    }

    /** Rows as [type, number, session id]. */
    private List<List<Long>> rows() {
        List<List<Long>> rows = new ArrayList<>();
        try (Cursor c = component.getEventStorage().getReadableDatabase()
                .rawQuery("SELECT type, number, session_id FROM events ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(Arrays.asList(c.getLong(0), c.getLong(1), c.getLong(2)));
            }
        }
        return rows;
    }

    private static List<Long> row(Type type, long number, long session) {
        // The cast makes the id a Long like the cursor values in rows(), so List.equals compares
        // equal boxes.
        return Arrays.asList((long) type.getId(), number, session);
    }

    @Test
    public void eventsAreNumberedPerSessionAndGloballyOutsideIt() {
        // Trace: INIT opens the session and is stored as number 0; ACTIVITY_START follows as 1;
        // the first REGULAR gets 2; ACTIVITY_END leaves no row; the next REGULAR gets 3; after the
        // 11 s jump the last REGULAR is stored as number 1 under session id -2.
        send(Type.EVENT_TYPE_INIT);
        send(Type.EVENT_TYPE_ACTIVITY_START); // same session: only saves state
        send(Type.EVENT_TYPE_REGULAR);
        send(Type.EVENT_TYPE_ACTIVITY_END);   // consumed
        send(Type.EVENT_TYPE_REGULAR);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        send(Type.EVENT_TYPE_REGULAR);        // past the timeout, no session
        // Read after all sends; still the first session's id, since the late REGULAR opened no new
        // session.
        long session = component.getSessionStartTime();
        assertEquals(Arrays.asList(row(Type.EVENT_TYPE_INIT, 0, session), row(Type.EVENT_TYPE_ACTIVITY_START, 1, session),
                row(Type.EVENT_TYPE_REGULAR, 2, session), row(Type.EVENT_TYPE_REGULAR, 3, session),
                row(Type.EVENT_TYPE_REGULAR, 1, -2)), rows());
    }

    @Test
    public void afterTheTimeoutANewSessionStartsAndAManualStartReportsTheOldOneAlive() throws Exception {
        send(Type.EVENT_TYPE_INIT);
        // The first session's id, used to check that later sessions get different ones.
        long first = component.getSessionStartTime();
        send(Type.EVENT_TYPE_REGULAR);
        send(Type.EVENT_TYPE_ACTIVITY_END);
        Thread.sleep(1100); // session ids are wall-clock seconds
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // After the timeout, a manual start adds an ALIVE row numbered 3 to the first session. It
        // opens a second session whose first stored row is ACTIVITY_START numbered 1; no row of
        // the manual-start type is stored.
        send(Type.EVENT_TYPE_SESSION_START_MANUALLY);
        long second = component.getSessionStartTime();
        assertNotEquals(first, second);
        send(Type.EVENT_TYPE_ACTIVITY_END);
        Thread.sleep(1100);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // An ACTIVITY_START after the timeout opens a third session at number 1, and the expected
        // rows hold no ALIVE row for the second session.
        send(Type.EVENT_TYPE_ACTIVITY_START);
        long third = component.getSessionStartTime();
        assertNotEquals(second, third);
        assertEquals(Arrays.asList(row(Type.EVENT_TYPE_INIT, 0, first), row(Type.EVENT_TYPE_ACTIVITY_START, 1, first),
                row(Type.EVENT_TYPE_REGULAR, 2, first),
                row(Type.EVENT_TYPE_ALIVE, 3, first), row(Type.EVENT_TYPE_ACTIVITY_START, 1, second),
                row(Type.EVENT_TYPE_ACTIVITY_START, 1, third)), rows());
        try (Cursor c = component.getEventStorage().getReadableDatabase().rawQuery("SELECT start_time FROM sessions", null)) {
            // One sessions row for each of the three session ids seen above.
            assertEquals(3, c.getCount());
        }
    }
}
