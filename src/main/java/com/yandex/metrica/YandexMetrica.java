/*
 * A static facade over one SessionComponent. initialize builds the configuration from the API key
 * and the app's package, creates the component on a single-thread executor, and reports the init
 * event. Every other call wraps a typed ReportEvent and passes it through report. Both initialize
 * and report synchronize on the class, so an event sees either no component or a fully assigned
 * one.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.content.Context;

import com.yandex.metrica.impl.EventTypes;
import com.yandex.metrica.impl.ReportEvent;
import com.yandex.metrica.impl.component.ComponentId;
import com.yandex.metrica.impl.component.SessionComponent;

import java.util.concurrent.Executors;

/**
 * The app's entry point: initialize creates the session component of the app's package, and
 * activity resume and pause and named events become events of that component.
 */
public final class YandexMetrica {
    /**
     * Also the value ProviderTables writes into api_level_info.
     */
    private static final int LIBRARY_API_LEVEL = 1;

    /**
     * Null until initialize runs; each call to initialize replaces it.
     */
    private static SessionComponent component;

    private YandexMetrica() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        // The application context is used so the component never holds the caller's activity.
        Context application = context.getApplicationContext();
        CounterConfiguration configuration = new CounterConfiguration(apiKey, application.getPackageName());
        // Each call creates a new executor and component, and report reaches only the newest one.
        component = new SessionComponent(application, Executors.newSingleThreadExecutor(),
                ComponentId.create(application, configuration, null, null), configuration);
        report(new ReportEvent(EventTypes.Type.EVENT_TYPE_INIT, null, null));
    }

    public static void onResumeActivity(Activity activity) {
        // The name is the activity's fully qualified class name, for example "a.b.MainActivity".
        report(new ReportEvent(EventTypes.Type.EVENT_TYPE_ACTIVITY_START, activity.getClass().getName(), null));
    }

    /**
     * Leaving an activity also sends what is stored.
     */
    public static void onPauseActivity(Activity activity) {
        report(new ReportEvent(EventTypes.Type.EVENT_TYPE_ACTIVITY_END, activity.getClass().getName(), null));
        // Queued after the end event, so the end event is already stored when the buffer purge is
        // handled.
        report(new ReportEvent(EventTypes.Type.EVENT_TYPE_PURGE_BUFFER, null, null));
    }

    public static void reportEvent(String name) {
        // A null value means the event has no JSON payload.
        reportEvent(name, null);
    }

    public static void reportEvent(String name, String jsonValue) {
        report(new ReportEvent(EventTypes.Type.EVENT_TYPE_REGULAR, name, jsonValue));
    }

    public static int getLibraryApiLevel() {
        return LIBRARY_API_LEVEL;
    }

    private static synchronized void report(ReportEvent event) {
        // Events reported before initialize are dropped, not queued.
        if (component != null) {
            component.onEvent(event);
        }
    }
}
