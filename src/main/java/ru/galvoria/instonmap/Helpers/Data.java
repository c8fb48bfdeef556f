/*
 * Reads and writes string values in the app's private "varApp" SharedPreferences. commit writes
 * synchronously, and loadData returns "" for any missing key.
 */
package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Data {

    // хранилище
    static SharedPreferences sPref;

    public static void saveData(Activity activity, String name, String value) {
        sPref = activity.getSharedPreferences("varApp", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(name, value);
        ed.commit();
    }

    public static String loadData(Activity activity, String name) {
        sPref = activity.getSharedPreferences("varApp", Context.MODE_PRIVATE);
        return sPref.getString(name, "");
    }
}
