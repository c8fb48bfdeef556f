/*
 * Exercises the app's background entry points under Robolectric. A GCM receive broadcast travels
 * to SimpleWakefulService, which posts a notification. An INSTALL_REFERRER broadcast is saved into
 * the "varApp" preferences. Loader makes a GET that carries the signed-in session. The class
 * shares one Backend with MapJobsTest and uses that class's signIn and user helpers, so both
 * classes see the same server records.
 */
package ru.galvoria.instonmap;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

import ru.galvoria.instonmap.Activities.MapActivity;
import ru.galvoria.instonmap.Activities.MapJobsTest;
import ru.galvoria.instonmap.Helpers.Loader;
import ru.galvoria.instonmap.Notif.SimpleWakefulService;
import standin.Backend;
import standin.Server;
import testing.MainLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the install referrer and the Loader, through the app's receivers and services. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackgroundJobsTest {
    static Backend backend;
    Application app;

    @BeforeClass
    public static void server() throws Exception {
        Server.start();
        // Setting MapJobsTest.backend as well lets its helpers, used here, read this same backend.
        backend = MapJobsTest.backend = Server.handler("api.example");
    }

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A GCM message broadcast to the app: SimpleWakefulReceiver hands it to SimpleWakefulService, which posts the notification. */
    Notification push(String... extras) {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means that the single notification waited for below is this message's
        // notification.
        nm.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras come in key and value pairs, as in push("format", "3", ...).
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        // The receiver starts the service, which Robolectric only records; it does not run the
        // service.
        app.sendOrderedBroadcast(message, null);
        // A condition that never holds, so the looper is pumped for the whole limit and the
        // receiver finishes.
        MainLooper.idle(500, () -> false);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SimpleWakefulService.class.getName(), started.getComponent().getClassName());
        // The recorded Intent is run by hand through a service built from it.
        Robolectric.buildService(SimpleWakefulService.class, started).create().get().onStartCommand(started, 0, 1);
        assertTrue(MainLooper.idle(10000, () -> shadowOf(nm).size() == 1));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushRegistersWithTheTimeZoneAndMessagesBecomeNotifications() throws Exception {
        MapJobsTest.signIn("sasha_msk");
        Robolectric.buildActivity(MapActivity.class).setup();
        final Backend.User sasha = MapJobsTest.user("sasha_msk");
        // Opening the map registers for push; the backend then holds an entry for the user's id
        // with the device time zone ID, for example "Europe/Moscow".
        assertTrue(MainLooper.idle(10000, () -> backend.gcm.containsKey(sasha.id)));
        assertEquals(TimeZone.getDefault().getID(), backend.gcm.get(sasha.id).get("timezone"));

        // Format 3 carries an event: tapping it opens MapActivity at the sent latitude, and the
        // title ends with the event text.
        Notification event = push("format", "3", "lat", "55.752", "lng", "37.6175", "text_notif", "Night metro tour");
        Intent open = shadowOf(event.contentIntent).getSavedIntent();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(55.752, open.getDoubleExtra("lat", 0), 1e-9);
        assertTrue(shadowOf(event).getContentTitle().toString().endsWith("Night metro tour"));

        // Format 2 is about a liked mark: the tap Intent carries id_mark and sets weliked to 1.
        Notification liked = push("format", "2", "id_mark", "960043445_1002", "image_url", "https://api.instagram.com/img/avatar-1.png");
        open = shadowOf(liked.contentIntent).getSavedIntent();
        assertEquals("960043445_1002", open.getStringExtra("id_mark"));
        assertEquals(1, open.getIntExtra("weliked", 0));
    }

    @Test
    public void installReferrerKeepsTheSharingUser() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=user-4-"));
        MainLooper.idle(300, () -> false);
        // A second referrer without the user-<id>- form must not replace the one already stored.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ads"));
        MainLooper.idle(300, () -> false);
        // From utm_source=user-4- only the id, 4, is kept as refFather.
        assertEquals("4", app.getSharedPreferences("varApp", 0).getString("refFather", ""));
    }

    @Test
    public void loaderGetsWithTheSessionCookieAndLogsTheBody() throws Exception {
        MapJobsTest.signIn("tom.london");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The call returns at once; the looper runs until Loader's OKHTTP log appears, and the
        // /user body naming tom.london shows that the session cookie was sent.
        new Loader().load(a, "http://api.example/user");
        assertTrue(MainLooper.idle(10000, () -> !ShadowLog.getLogsForTag("OKHTTP").isEmpty()));
        assertTrue(ShadowLog.getLogsForTag("OKHTTP").get(0).msg.contains("\"login\":\"tom.london\""));
    }
}
