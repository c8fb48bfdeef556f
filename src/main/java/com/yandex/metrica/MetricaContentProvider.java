/*
 * Serves a small SQLite database through a content provider whose authority is built from the host
 * package name, exposing device ID, library API level and geolocation tables. onCreate prepares
 * the database helper and maps the three paths to the codes 0 to 2, which query and update then
 * dispatch on. Static helpers format the device ID URI for a given package and go through the
 * ContentResolver, so they can reach the provider of another package as well. The database version
 * is the library API level, so raising it triggers a migration.
 */
package com.yandex.metrica;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.yandex.metrica.impl.ProviderTables;
import com.yandex.metrica.impl.StringUtils;

import java.util.Locale;

public abstract class MetricaContentProvider extends ContentProvider {
    public static final String providerName = MetricaContentProvider.class.getSimpleName();
    /**
     * The template needs a package name substituted for %s, so the package "com.example.app" gives
     * the authority "com.example.app.MetricaContentProvider". The three URI constants carry the
     * same placeholder and must be formatted before parsing.
     */
    private static final String authorityTemplate = "%s." + providerName;
    public static final String deviceIdUri = "content://" + authorityTemplate + "/DEVICE_ID";
    public static final String apiLevelUri = "content://" + authorityTemplate + "/API_LEVEL";
    public static final String geoLocationUri = "content://" + authorityTemplate + "/GeoLocation";

    /**
     * Used as the database version, so a higher library API level makes the helper run onUpgrade
     * the next time the database is opened.
     */
    private static final int libraryApiLevel = YandexMetrica.getLibraryApiLevel();

    private UriMatcher uriMatcher;
    private SQLiteOpenHelper databaseHelper;

    public static String getAuthority(final String packageName) {
        return String.format(Locale.US, authorityTemplate, packageName);
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call in query or update.
        this.databaseHelper = new MetricaDatabaseHelper(getContext(),
                "metrica_data.db", null, libraryApiLevel);
        final String authority = getAuthority(getContext().getPackageName());
        // Codes 0, 1 and 2 must stay in step with the cases in query and update; any other URI
        // matches NO_MATCH and falls through.
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher.addURI(authority, "DEVICE_ID", 0);
        this.uriMatcher.addURI(authority, "API_LEVEL", 1);
        this.uriMatcher.addURI(authority, "GeoLocation", 2);
        return false;
    }

    @Override
    public Cursor query(final Uri uri, String[] strings, String s, String[] strings2,
                        String s2) {
        // Projection, selection and sort arguments are ignored, so each match returns the whole
        // table, and an unmatched URI returns a null cursor.
        Cursor result = null;
        switch (this.uriMatcher.match(uri)) {
            case 0:
                result = this.databaseHelper.getReadableDatabase()
                        .rawQuery("SELECT * FROM device_id_info", null);
                break;
            case 1:
                result = this.databaseHelper.getReadableDatabase()
                        .rawQuery("SELECT * FROM api_level_info", null);
                break;
            case 2:
                result = this.databaseHelper.getReadableDatabase()
                        .rawQuery("SELECT * FROM GeoLocationInfo", null);
                break;
        }
        return result;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String s, final String[] strings) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String s,
                      final String[] strings) {
        // The result is 0 in every case, whatever number of rows changed.
        switch (this.uriMatcher.match(uri)) {
            case 0:
                final String deviceId =
                        contentValues.getAsString("DEVICE_ID");
                // With no WHERE clause this rewrites DEVICE_ID in every row, and a missing key
                // puts NULL there.
                this.databaseHelper.getWritableDatabase().execSQL(
                        "UPDATE device_id_info SET DEVICE_ID = ?",
                        new Object[]{deviceId});
                break;
            case 1:
                // The API level row is written only by the helper's onUpgrade, never through the
                // provider.
                break;
            case 2:
                final byte[] includeCurruentLocation =
                        contentValues.getAsByteArray("GeoLocation");
                final SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
                final ContentValues contentValuesTemp = new ContentValues();
                contentValuesTemp.put("GeoLocation", includeCurruentLocation);
                // A null where clause targets all rows, so an empty table stays empty because
                // nothing is inserted.
                database.update("GeoLocationInfo", contentValuesTemp, null, null);
                break;
            default:
                break;
        }
        return 0;
    }

    static String buildDeviceIdUri(String packageName) {
        return String.format(Locale.US, deviceIdUri, packageName);
    }

    static String readDeviceId(Cursor cursor) {
        // Reads the cursor's current row, so the caller must first move it onto a row, for example
        // with moveToFirst.
        return cursor.getString(cursor.getColumnIndex("DEVICE_ID"));
    }

    /**
     * The caller owns the returned cursor and must close it, and it may be null if the URI does
     * not match.
     */
    static Cursor queryDeviceId(Context context) {
        final String deviceIdUri = buildDeviceIdUri(context.getPackageName());
        return context.getContentResolver().query(Uri.parse(deviceIdUri),
                null, null, null, null);
    }

    static void saveDeviceId(Context context, String deviceId) {
        updateDeviceId(context, context.getPackageName(), deviceId);
    }

    /**
     * A null or empty ID is never sent, so a stored ID cannot be cleared here; any exception from
     * the resolver call is swallowed.
     */
    static void updateDeviceId(Context context, String packagename, String deviceId) {
        try {
            final ContentValues valuesToUpdate = new ContentValues();
            valuesToUpdate.put("DEVICE_ID", deviceId);
            if (!StringUtils.isEmpty(deviceId)) {
                final String deviceIdUri = buildDeviceIdUri(packagename);
                context.getContentResolver().update(Uri.parse(deviceIdUri),
                        valuesToUpdate, null, null);
            }
        } catch (Exception exception) {
            //ignore
        }
    }

    private static class MetricaDatabaseHelper extends SQLiteOpenHelper {
        public MetricaDatabaseHelper(final Context context, final String name,
                                     final SQLiteDatabase.CursorFactory factory,
                                     final int apiVersion) {
            super(context, name, factory, apiVersion);
        }

        @Override
        public void onCreate(final SQLiteDatabase database) {
            ProviderTables.create(database);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase database, final int oldVersion,
                              final int newVersion) {
            ProviderTables.upgrade(database, oldVersion, newVersion);
            // store the current API level info after migrating
            database.update("api_level_info", ProviderTables.ApiLevelInfo.currentValues(), null, null);
        }
    }
}
