/*
 * Checks two ways into the app under Robolectric, with the local server started once for the
 * class. The first is a guest launch of MapActivity. The second is WebViewActivity's sign-in page,
 * whose finished load clears the stored profile and starts the map. Robolectric's WebView fetches
 * nothing, so the test follows the page's URL with Browser.load and hands the final URL to the
 * page's WebViewClient itself.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import ru.galvoria.instonmap.R;
import standin.Browser;
import standin.Server;
import testing.MainLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the sign-in page handing a session to the map screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartAndSignInTest {

    @BeforeClass
    public static void server() throws Exception {
        Server.start();
    }

    @Test
    public void startAppOpensTheMapScreen() {
        // guest and first_start set to "1" start the map as a guest, with "Guest" as its title and
        // no sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("varApp", 0).edit()
                .putString("guest", "1").putString("first_start", "1").commit();
        final MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(a.getApplication() instanceof StartApp);
        // The floating button comes from asynchronous set-up, so the test waits for it up to the
        // 8000 limit.
        assertTrue(MainLooper.idle(8000, () -> a.findViewById(R.id.mainfab) != null));
        assertTrue(a.getSupportActionBar().getClass().getName().endsWith("ToolbarActionBar"));
        assertNotNull(MapJobsTest.map(a));
        assertEquals("Guest", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainfab).getVisibility());
    }

    @Test
    public void signInClearsTheStoredProfileAndOpensTheMap() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("varApp", 0);
        // Values that the sign-in must blank; afterwards they read back as empty strings rather
        // than as missing keys.
        prefs.edit().putString("count_coins", "7").putString("guest", "1").commit();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/"));

        page.onRefresh();
        // Pull-to-refresh reloads the WebView exactly once.
        assertEquals(1, shadow.getReloadInvocations());

        // Browser.load follows the authorize URL to its final address, which is passed to
        // onPageFinished as the WebView would pass it.
        String url = Browser.load(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals("", prefs.getString("count_coins", null));
        assertEquals("", prefs.getString("guest", null));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK starts the map in a fresh task, so Back cannot return to the sign-in page.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The Up arrow's id, android.R.id.home, closes the page.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        page.onOptionsItemSelected(up);
        assertTrue(page.isFinishing());
    }
}
