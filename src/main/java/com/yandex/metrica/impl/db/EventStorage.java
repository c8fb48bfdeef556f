/*
 * Keeps a component's pending sessions and events in two SQLite tables and hands them out as one
 * JSON report. A caller opens a session with startSession, adds events with insert along with a
 * session id and counters it keeps itself, and reads everything with readReport. Once the report
 * is handled, drop is called with the highest session and event ids it held. The public methods
 * are synchronized on the instance, so a drop cannot run in the middle of building a report.
 */
package com.yandex.metrica.impl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yandex.metrica.impl.ReportEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sessions and events of a component waiting to be reported.
 */
public class EventStorage extends SQLiteOpenHelper {
    EventStorage(Context context, String name) {
        // Schema version 1 with no cursor factory; onUpgrade is empty, so raising this number
        // would keep the existing tables as they are.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE sessions (id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER)");
        // Events hold their session's id as a plain integer column with no foreign key, so
        // deleting sessions leaves their events in place; drop therefore clears each table by its
        // own id bound.
        database.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER,"
                + " number INTEGER, timestamp INTEGER, type INTEGER, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public synchronized void startSession(long timestamp) {
        ContentValues values = new ContentValues();
        values.put("start_time", timestamp);
        getWritableDatabase().insert("sessions", null, values);
    }

    public synchronized void insert(ReportEvent event, long number, long timestamp, long sessionId) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("number", number);
        values.put("timestamp", timestamp);
        values.put("type", event.getType());
        values.put("name", event.getName());
        values.put("value", event.getValue());
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * Everything stored, as {"sessions": [...], "events": [...]}, each row with its id, in order.
     */
    public synchronized JSONObject readReport() throws JSONException {
        JSONObject report = new JSONObject();
        report.put("sessions", read("SELECT * FROM sessions ORDER BY id"));
        report.put("events", read("SELECT * FROM events ORDER BY id"));
        return report;
    }

    /** Drops the rows up to the given ids, as they were reported. */
    public synchronized void drop(long lastSessionId, long lastEventId) {
        SQLiteDatabase database = getWritableDatabase();
        // AUTOINCREMENT ids only grow and are not reused, so a row inserted after the report was
        // read keeps a larger id and survives; for example, after a report ending at event 40, an
        // event 41 added meanwhile stays.
        database.delete("sessions", "id <= ?", new String[]{String.valueOf(lastSessionId)});
        database.delete("events", "id <= ?", new String[]{String.valueOf(lastEventId)});
    }

    private JSONArray read(String sql) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Integer columns become JSON numbers and other non-null values become
                    // strings; SQL NULLs are left out of the row, so a missing key means null.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (!cursor.isNull(i)) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
