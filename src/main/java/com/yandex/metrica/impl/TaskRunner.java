/*
 * flush queues the one shared sendTask on the executor. send reads the stored report and stops
 * early when it is empty, then adds the API key and POSTs it as JSON. On a 200 answer it drops
 * stored rows up to the last ids sent. close only blocks new flushes; a send already queued still
 * runs.
 */
package com.yandex.metrica.impl;

import com.yandex.metrica.impl.component.SessionComponent;
import com.yandex.metrica.impl.db.EventStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Sends a component's stored sessions and events to the report endpoint on the executor and drops
 * what the endpoint accepted. What a failed send leaves stays stored for the next flush.
 */
public class TaskRunner implements Closeable {
    private final SessionComponent component;
    private final Executor executor;
    /**
     * Volatile so a close from one thread is seen by flush on another.
     */
    private volatile boolean closed;
    /**
     * A single Runnable reused by every flush; each flush queues another run of it.
     */
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public TaskRunner(SessionComponent component, Executor executor) {
        this.component = component;
        this.executor = executor;
    }

    public void onEventStored() {
        component.flushIfNeeded();
    }

    public void flush() {
        if (!closed) {
            executor.execute(sendTask);
        }
    }

    /** Sends again what earlier sends left. */
    public void resume() {
        flush();
    }

    @Override
    public void close() {
        closed = true;
    }

    private void send() {
        EventStorage storage = component.getEventStorage();
        try {
            JSONObject report = storage.readReport();
            JSONArray sessions = report.getJSONArray("sessions");
            JSONArray events = report.getJSONArray("events");
            // Nothing stored means no request is made.
            if (sessions.length() + events.length() == 0) {
                return;
            }
            report.put("api_key", component.getConfiguration().getApiKey());
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.REPORT_URL).openConnection();
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(report.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The arguments are the ids of the last rows sent. Example: sessions with ids 3,
                // 4, 7 and no events give drop(7, -1).
                storage.drop(lastId(sessions), lastId(events));
            }
            // Only reached when nothing above threw.
            connection.disconnect();
        } catch (Exception e) {
            // left stored, sent with the next flush
        }
    }

    private static long lastId(JSONArray rows) throws JSONException {
        // Takes "id" from the final row, or -1 for an empty list.
        return rows.length() == 0 ? -1 : rows.getJSONObject(rows.length() - 1).getLong("id");
    }
}
