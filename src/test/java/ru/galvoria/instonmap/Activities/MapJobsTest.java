package ru.galvoria.instonmap.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

import ru.galvoria.instonmap.R;
import standin.Backend;
import standin.Browser;
import standin.Instagram;
import standin.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 9, 15, 18 and 20 through MapActivity as the program joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapJobsTest {
    static Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        System.out.println("DBG tS " + System.currentTimeMillis());
        Server.start();
        backend = Server.handler("api.example");
    }

    SharedPreferences prefs;

    @Before
    public void prefs() {
        System.out.println("DBG t0 " + System.currentTimeMillis());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("varApp", 0);
    }

    /** Signs in on the sign-in stand-in as the account; the session cookies land in CookieManager. */
    static void signIn(String account) throws Exception {
        ((Instagram) Server.handler("api.instagram.com")).account = account;
        String u = Browser.load("https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&scope=likes+relationships&redirect_uri=http://app.example/site/inst&response_type=code");
        System.out.println("DBG signed " + u + " " + android.webkit.CookieManager.getInstance().getCookie(u));
    }

    static Backend.User user(String login) {
        for (Backend.User u : backend.users.values()) if (u.id > 0 && u.login.equals(login)) return u;
        return null;
    }

    static boolean idle(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    static GoogleMap map(MapActivity a) {
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String text(MapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static android.view.Menu menu(MapActivity a) {
        return ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    MapActivity start(Intent intent) {
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    @Test
    public void job3SessionLoadsTheProfileAndSendsTheStoredReferrer() throws Exception {
        signIn("anna.walks");
        Backend.User anna = user("anna.walks");
        prefs.edit().putString("refFather", String.valueOf(user("tom.london").id)).commit();
        final MapActivity a = start(null);
        boolean ok = idle(8000, () -> "Anna.walks".equals(text(a, R.id.title)) && prefs.getString("refFather", "x").isEmpty());
        System.out.println("DBG title=" + text(a, R.id.title) + " prefs=" + prefs.getAll() + " cookies=" + android.webkit.CookieManager.getInstance().getCookie("http://api.example"));
        assertTrue(ok);
        System.out.println("DBG t " + System.currentTimeMillis());
        assertEquals(String.valueOf(anna.id), prefs.getString("id", ""));
        assertEquals(anna.token, prefs.getString("token", ""));
        assertEquals(String.valueOf(backend.countLikes(anna)), text(a, R.id.likes_user_count_bar));
        assertEquals(Integer.valueOf(user("tom.london").id), anna.refFather);
        assertNotNull(menu(a).findItem(R.id.action_exit));
        assertNull(menu(a).findItem(R.id.action_login));
    }
}
