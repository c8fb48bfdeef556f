package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import standin.MetricaReports;
import standin.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * StartApp's initialize, an activity's resume and pause and a named event become stored
 * events, flushed to the report endpoint, which every app start of every test also reports to.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MetricaEventsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    /** The number of the stored event named so, -1 for none; with a null name the count of events. */
    private static int stored(String name) {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath(
                "metrica_" + app.getPackageName() + "_METRICA_API_KEY.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = name == null ? database.rawQuery("SELECT count(*) FROM events", null)
                : database.rawQuery("SELECT number FROM events WHERE name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            database.close();
        }
    }

    private static void await(String name, int value) throws InterruptedException {
        for (int i = 0; i < 100 && stored(name) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, stored(name));
    }

    /** The reported event with this value, checking its report's API key. */
    private static JsonObject reported(String value) {
        MetricaReports endpoint = Server.handler("report.metrica.example");
        for (JsonObject report : new ArrayList<>(endpoint.reports)) {
            for (JsonElement element : report.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                if (event.has("value") && value.equals(event.get("value").getAsString())) {
                    assertEquals("METRICA_API_KEY", report.get("api_key").getAsString());
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void activityAndNamedEventsAreStoredThenReported() throws Exception {
        // StartApp.onCreate called initialize: the new session's INIT and start are sent at once,
        // and dropped when accepted
        await(null, 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YandexMetrica.onResumeActivity(activity);
        String value = "{\"id\":\"" + System.nanoTime() + "\"}";
        YandexMetrica.reportEvent("clickLike", value);
        assertEquals(2, stored("clickLike"));
        YandexMetrica.onPauseActivity(activity);

        await("clickLike", -1);
        JsonObject event = reported(value);
        assertNotNull(event);
        assertEquals(2, event.get("number").getAsInt());
    }
}
