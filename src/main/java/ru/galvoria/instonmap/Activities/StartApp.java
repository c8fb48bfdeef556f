/*
 * Application class that installs multidex support and starts the analytics library when the app
 * process is created.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;

public class StartApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetrica.initialize(this, "METRICA_API_KEY");

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so the extra dex files are loaded before onCreate or any
        // component uses their classes.
        MultiDex.install(this);
    }
}
