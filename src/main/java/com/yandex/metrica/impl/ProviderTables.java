/*
 * Creates the provider database's three tables and gives each its single starting row; upgrade
 * leaves them unchanged.
 */
package com.yandex.metrica.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.yandex.metrica.YandexMetrica;

/**
 * Tables of the provider's database, one row each.
 */
public final class ProviderTables {
    private ProviderTables() {
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE device_id_info (DEVICE_ID TEXT)");
        database.execSQL("CREATE TABLE api_level_info (API_LEVEL INTEGER)");
        database.execSQL("CREATE TABLE GeoLocationInfo (GeoLocation BLOB)");
        // With null values, the nullColumnHack inserts a row whose DEVICE_ID is NULL. That row
        // exists for a later update to fill.
        database.insert("device_id_info", "DEVICE_ID", null);
        // Stores the library API level, currently 1.
        database.insert("api_level_info", null, ApiLevelInfo.currentValues());
        // Same pattern as device_id_info: one row with a NULL GeoLocation.
        database.insert("GeoLocationInfo", "GeoLocation", null);
    }

    /** Every API level so far has the same tables, so nothing moves. */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public static final class ApiLevelInfo {
        private ApiLevelInfo() {
        }

        public static ContentValues currentValues() {
            ContentValues values = new ContentValues();
            values.put("API_LEVEL", YandexMetrica.getLibraryApiLevel());
            return values;
        }
    }
}
