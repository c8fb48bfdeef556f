/*
 * Starts the server once per class and builds MapActivity through Robolectric in each test. The
 * activity is either signed in (signIn plus signedIn) or a returning guest, and tests poll
 * testing.MainLooper.idle until the shared "varApp" preferences, map markers or UI fields reach
 * the expected state. Small static helpers read the GoogleMap from the map fragment, the toolbar
 * menu, text views and markers by title. Assertions compare against the Backend handler's users,
 * marks, events, sessions and stats, and against the Instagram handler's media and search count.
 * The controller field lets tests drive pause, resume and stop on the activity built by signedIn.
 */
package ru.galvoria.instonmap.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.PlaceAutocompleteAdapter;
import ru.galvoria.instonmap.Metrica.MyMetica;
import ru.galvoria.instonmap.Models.LocInfo;
import ru.galvoria.instonmap.R;
import standin.Backend;
import standin.Browser;
import standin.Instagram;
import standin.MetricaReports;
import standin.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idle;

/** The map screen's work through MapActivity as the program joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapJobsTest {
    public static Backend backend;
    SharedPreferences prefs;

    @BeforeClass
    public static void server() throws Exception {
        Server.start();
        backend = Server.handler("api.example");
    }

    @Before
    public void prefs() {
        // Reopened before each test under the same name the activity uses; mode 0 is MODE_PRIVATE.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("varApp", 0);
    }

    /** Signs in on the sign-in stand-in as the account; the session cookies land in CookieManager. */
    public static void signIn(String account) throws Exception {
        ((Instagram) Server.handler("api.instagram.com")).account = account;
        // The account must be set before this load, because the load is what performs the sign-in.
        Browser.load("https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&scope=likes+relationships&redirect_uri=http://app.example/site/inst&response_type=code");
    }

    public static Backend.User user(String login) {
        // Skips users whose id is not positive, since guests get ids starting with "-". Returns
        // the first matching login, or null.
        for (Backend.User u : backend.users.values()) if (u.id > 0 && u.login.equals(login)) return u;
        return null;
    }

    static GoogleMap map(MapActivity a) {
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Menu menu(MapActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static Marker marker(MapActivity a, String title) {
        // Marker titles are post ids (streamCards checks the first marker's title against the
        // first card's id). Returns the first match, or null when no marker has that title.
        for (Marker m : map(a).getMarkers()) if (m.getTitle().equals(title)) return m;
        return null;
    }

    /**
     * Set only by signedIn; tests that build the activity through guest() or directly leave it
     * null.
     */
    ActivityController<MapActivity> controller;

    MapActivity signedIn(final String login, Intent intent) throws Exception {
        signIn(login);
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        // Signing in finishes when the activity stores the same login in the preferences, which
        // may take up to 15 s.
        assertTrue(idle(15000, () -> login.equals(prefs.getString("login", ""))));
        return controller.get();
    }

    /** A returning guest without a session: waits for the guest id the backend gives. */
    MapActivity guest() {
        // Marks the first start as done, so the activity does not open sign-in the way
        // firstStartOfAGuestOpensSignIn shows.
        prefs.edit().putString("first_start", "1").commit();
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(idle(15000, () -> prefs.getString("id", "").startsWith("-")));
        return a;
    }

    /** Stream at Amsterdam: waits for the markers, then opens the card stack on the first one. */
    MapActivity streamCards() throws Exception {
        // The stream camera is read from these preferences at start, so the markers load around
        // this point at zoom 13.
        prefs.edit().putString("latCameraStream", "52.3731").putString("lngCameraStream", "4.8922").putString("zoomCameraStream", "13").commit();
        final MapActivity a = signedIn("traveller", null);
        // Waits for at least three markers, then expects exactly one circle drawn with them.
        assertTrue(idle(20000, () -> map(a).getMarkers().size() >= 3));
        assertEquals(1, map(a).getCircles().size());
        final Marker first = map(a).getMarkers().get(0);
        map(a).performMarkerClick(first);
        // The card container and its selected card exist only after the marker click has been
        // handled.
        assertTrue(idle(5000, () -> a.uiClass.flingContainer != null && a.uiClass.flingContainer.getSelectedView() != null));
        assertEquals(first.getTitle(), a.uiClass.postInstCardsArray.get(0).id);
        return a;
    }

    @Test
    public void sessionLoadsTheProfileAndSendsTheStoredReferrer() throws Exception {
        Backend.User tom = user("tom.london");
        // The referrer is the stored id of another backend user; sign-in should send it and then
        // clear the key.
        prefs.edit().putString("refFather", String.valueOf(tom.id)).commit();
        final MapActivity a = signedIn("anna.walks", null);
        Backend.User anna = user("anna.walks");
        // The default "x" makes this pass only once the key exists and is empty. The title is the
        // login with its first letter upper-cased.
        assertTrue(idle(8000, () -> "Anna.walks".equals(text(a, R.id.title)) && prefs.getString("refFather", "x").isEmpty()));
        assertEquals(String.valueOf(anna.id), prefs.getString("id", ""));
        assertEquals(anna.token, prefs.getString("token", ""));
        assertEquals(String.valueOf(backend.countLikes(anna)), text(a, R.id.likes_user_count_bar));
        // The backend recorded the stored referrer on the newly signed-in user.
        assertEquals(Integer.valueOf(tom.id), anna.refFather);
        // A signed-in toolbar offers exit and not login.
        assertNotNull(menu(a).findItem(R.id.action_exit));
        assertNull(menu(a).findItem(R.id.action_login));
    }

    @Test
    public void staleSessionFallsBackToAGuest() {
        // Stale session cookies are set before start; the activity must fall back to a guest,
        // clear them, set guest to "1" and still get a token.
        android.webkit.CookieManager.getInstance().setCookie("http://api.example", "PHPSESSID=stale");
        android.webkit.CookieManager.getInstance().setCookie("http://api.example", "_identity=stale");
        MapActivity a = guest();
        assertEquals("1", prefs.getString("guest", ""));
        assertNull(Cookie.getCookie(a));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertNotNull(menu(a).findItem(R.id.action_login));
    }

    @Test
    public void firstStartOfAGuestOpensSignIn() {
        // No first_start key is stored, so the activity starts WebViewActivity and writes
        // first_start as "1".
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs.getString("first_start", ""));
    }

    @Test
    public void streamShowsNearbyPostsAsMarkersAndSwipesCards() throws Exception {
        final MapActivity a = streamCards();
        final String first = a.uiClass.postInstCardsArray.get(0).id;
        // Tapping the card image drops the first card, removes its marker and records the id in
        // seeInstPostsMap.
        a.uiClass.flingContainer.getSelectedView().findViewById(R.id.image).performClick();
        assertTrue(idle(5000, () -> marker(a, first) == null));
        assertNotEquals(first, a.uiClass.postInstCardsArray.get(0).id);
        assertTrue(a.streamClass.seeInstPostsMap.containsKey(first));
    }

    @Test
    public void aNewPostJoinsTheStackBehindTheLastCard() throws Exception {
        final MapActivity a = streamCards();
        // Taps cards away until one is left, waiting each time for the stack to shrink so the taps
        // do not overlap.
        while (a.uiClass.postInstCardsArray.size() > 1) {
            final int left = a.uiClass.postInstCardsArray.size();
            a.uiClass.flingContainer.getSelectedView().findViewById(R.id.image).performClick();
            assertTrue(idle(5000, () -> a.uiClass.postInstCardsArray.size() < left));
        }
        Instagram instagram = (Instagram) Server.handler("api.instagram.com");
        // Reparsing the first media item's JSON text gives a separate object, which gets a new id
        // and the stream camera's coordinates so it falls in range.
        JsonObject post = new JsonParser().parse(instagram.media.get(0).toString()).getAsJsonObject();
        post.addProperty("id", "960999999_1002");
        post.getAsJsonObject("location").addProperty("latitude", 52.3731);
        post.getAsJsonObject("location").addProperty("longitude", 4.8922);
        // Adding and removing the post both lock the Instagram handler object.
        synchronized (instagram) {
            instagram.media.add(0, post);
        }
        try {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the stream reloads every ten seconds
            // The new post is appended behind the remaining card, at index 1.
            assertTrue(idle(15000, () -> a.uiClass.postInstCardsArray.size() == 2));
            assertEquals("960999999_1002", a.uiClass.postInstCardsArray.get(1).id);
        } finally {
            // Removed in finally so later tests see the media list without it.
            synchronized (instagram) {
                instagram.media.remove(post);
            }
        }
    }

    @Test
    public void pauseAndResumeKeepOneReloadLoop() throws Exception {
        final MapActivity a = streamCards();
        final Instagram instagram = (Instagram) Server.handler("api.instagram.com");
        // The timer held before pause; after resume a different non-null timer must exist.
        final Object before = a.streamClass.timer;
        controller.pause().resume();
        assertTrue(idle(15000, () -> a.streamClass.timer != null && a.streamClass.timer != before));
        // After one ten-second advance there must be one more search within 8 s and no second one
        // within the next 2 s; two loops would search twice.
        final int searches = instagram.searches;
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the stream reloads every ten seconds
        assertTrue(idle(8000, () -> instagram.searches > searches));
        assertFalse(idle(2000, () -> instagram.searches > searches + 1));
    }

    @Test
    public void likeAndShareAnInstagramCard() throws Exception {
        final MapActivity a = streamCards();
        final String id = a.uiClass.postInstCardsArray.get(0).id;
        View card = a.uiClass.flingContainer.getSelectedView();
        // Removing first makes the next put a change rather than an equal value that commit would
        // skip, so the new instance is stored.
        prefs.edit().remove("guest").commit();
        prefs.edit().putString("guest", new String("")).commit(); // a signed-in user's value as read back from storage
        card.findViewById(R.id.like_btn).performClick();
        // Liking sets count_likes to "1", adds the signed-in user to the mark's likers and sets
        // like_now_user on the post to 1.
        assertTrue(idle(8000, () -> "1".equals(prefs.getString("count_likes", ""))));
        assertTrue(backend.marks.get(id).likers.contains(user("traveller").id));
        assertEquals("1", text(a, R.id.likes_user_count_bar));
        assertEquals(1, a.streamClass.instPostsMap.get(id).like_now_user);
        final View share = card.findViewById(R.id.share_btn);
        // Clicks share on every poll until some activity has been started, then checks it is an
        // ACTION_SEND whose text starts with "From @".
        assertTrue(idle(8000, () -> {
            share.performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        }));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("From @"));
    }

    /** We liked, signed in as login or, when it is null, as a guest. */
    MapActivity weLiked(String login) throws Exception {
        // A null login builds a returning guest instead of signing in.
        final MapActivity a = login == null ? guest() : signedIn(login, null);
        a.findViewById(R.id.action_a2).performClick();
        // Clicking action_a2 loads a marker with this title, and opening it leaves format at 1.
        assertTrue(idle(10000, () -> marker(a, "960043445_1002") != null));
        map(a).performMarkerClick(marker(a, "960043445_1002"));
        assertTrue(idle(5000, () -> a.uiClass.flingContainer != null && a.uiClass.flingContainer.getSelectedView() != null));
        assertEquals(1, a.format);
        return a;
    }

    @Test
    public void weLikedShowsServerPostsAndTogglesTheLike() throws Exception {
        final MapActivity a = weLiked("anna.walks");
        final Backend.Mark mark = backend.marks.get("960043445_1002");
        // The user already likes this mark, so the first tap lowers the count by one and the
        // second restores it.
        int likes = mark.likers.size();
        View card = a.uiClass.flingContainer.getSelectedView();
        final TextView count = (TextView) card.findViewById(R.id.count_likes);
        assertEquals(String.valueOf(likes), count.getText().toString());
        card.findViewById(R.id.like_btn).performClick();
        assertTrue(idle(8000, () -> count.getText().toString().equals(String.valueOf(likes - 1))));
        assertFalse(mark.likers.contains(user("anna.walks").id));
        card.findViewById(R.id.like_btn).performClick();
        assertTrue(idle(8000, () -> count.getText().toString().equals(String.valueOf(likes))));
        assertTrue(mark.likers.contains(user("anna.walks").id));
        a.uiClass.postServerCardsArray.get(0).image = "https://api.instagram.com/img/gone.png"; // share before it loads
        // Builds a fresh card view for position 0 from the server adapter and taps its share; with
        // no assertion, the test only needs this not to throw.
        a.uiClass.arrayAdapterServer.getView(0, null, a.uiClass.flingContainer).findViewById(R.id.share_btn).performClick();
    }

    @Test
    public void zoomingOutPastPostsThatGotNoMarker() throws Exception {
        final MapActivity a = signedIn("anna.walks", null);
        a.findViewById(R.id.action_a2).performClick();
        assertTrue(idle(10000, () -> marker(a, "960043445_1002") != null));
        // zoomed in, then out before the posts arrive: the one-like post nearby gets no marker at zoom 9
        a.mapClass.setCamera(new LocInfo().setLocIndo(52.38192, 4.90121, 13));
        // Zooming out to 9 before the posts arrive must leave the nearby post stored in
        // postsHashMap but without a marker.
        a.mapClass.setCamera(new LocInfo().setLocIndo(52.38192, 4.90121, 9));
        assertTrue(idle(10000, () -> a.likedClass.postsHashMap.containsKey("960062696_1001")));
        assertNull(marker(a, "960062696_1001"));
        // At zoom 8 that post leaves postsHashMap, while the marker of the other post stays.
        a.mapClass.setCamera(new LocInfo().setLocIndo(52.38192, 4.90121, 8));
        assertTrue(idle(5000, () -> !a.likedClass.postsHashMap.containsKey("960062696_1001")));
        assertNotNull(marker(a, "960043445_1002"));
    }

    @Test
    public void theAuthorOfALikeShowsThatUsersPosts() throws Exception {
        showsTheAuthorsPosts(weLiked("kenji.shots"));
    }

    @Test
    public void aGuestWithoutSessionSeesThatUserToo() throws Exception {
        showsTheAuthorsPosts(weLiked(null));
    }

    void showsTheAuthorsPosts(final MapActivity a) {
        // The author is the user stored as id_add_user on the liked mark.
        Backend.User author = backend.users.get(backend.marks.get("960043445_1002").id_add_user);
        a.uiClass.flingContainer.getSelectedView().findViewById(R.id.login_like).performClick();
        // The profile shows the login with its first letter upper-cased.
        String login = Character.toUpperCase(author.login.charAt(0)) + author.login.substring(1);
        assertTrue(idle(8000, () -> login.equals(text(a, R.id.userByIdLogin))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.userBlock).getVisibility());
        assertEquals(String.valueOf(backend.countLikes(author)), text(a, R.id.likes_user_count));
        // Format 3 is the author view; every marker shown must be a mark the author liked.
        assertEquals(3, a.format);
        assertTrue(idle(8000, () -> !map(a).getMarkers().isEmpty()));
        for (Marker m : map(a).getMarkers()) assertTrue(backend.marks.get(m.getTitle()).likers.contains(author.id));
    }

    @Test
    public void travelDialogMovesTheMapToAChosenPlace() throws Exception {
        // Two recent places are preset, so the dialog list shows two rows.
        prefs.edit().putString("country1", "Лондон").putString("country2", "Рим").commit();
        final MapActivity a = signedIn("traveller", null);
        assertTrue(idle(5000, () -> a.uiClass.mainFab != null));
        a.findViewById(R.id.action_travel).performClick();
        final DialogFragment travel = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("travelDonat");
        assertTrue(idle(3000, () -> travel.getDialog() != null && travel.getDialog().isShowing()));
        Dialog d = travel.getDialog();
        assertEquals(2, ((ListView) d.findViewById(R.id.topCountry)).getAdapter().getCount());
        AutoCompleteTextView place = (AutoCompleteTextView) d.findViewById(R.id.autocomplete_places);
        // Tapping somewhere fills the place field, and clear empties it again.
        d.findViewById(R.id.somewhere).performClick();
        assertFalse(place.getText().toString().isEmpty());
        d.findViewById(R.id.button_clear).performClick();
        assertEquals("", place.getText().toString());
        final PlaceAutocompleteAdapter places = (PlaceAutocompleteAdapter) place.getAdapter();
        places.getFilter().filter("Пари");
        assertTrue(idle(5000, () -> places.getCount() > 0));
        assertEquals("Париж, Франция", places.getItem(0).description.toString());
        // Choosing the first suggestion closes the dialog and shifts the recent places: the new
        // one goes to country1 and the older ones move to country2 and country3. The camera ends
        // within 0.05 of latitude 48.86.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(idle(5000, () -> !d.isShowing()));
        assertEquals("Париж", prefs.getString("country1", ""));
        assertEquals("Лондон", prefs.getString("country2", ""));
        assertEquals("Рим", prefs.getString("country3", ""));
        assertEquals(48.86, map(a).getCameraPosition().target.latitude, 0.05);
        assertTrue(idle(20000, () -> !map(a).getMarkers().isEmpty()));
    }

    @Test
    public void eventsDrawerListsSubscribesAndMovesTheStream() throws Exception {
        final MapActivity a = signedIn("anna.walks", null);
        final NavigationDrawerFragment drawer = a.drawerFragment;
        // The drawer is loaded once it holds one row per backend event.
        assertTrue(idle(8000, () -> drawer.notifArrayList.size() == backend.events.size()));
        int row = -1;
        // Picks the last row of type 2.
        for (int i = 0; i < drawer.notifArrayList.size(); i++) if (drawer.notifArrayList.get(i).type == 2) row = i;
        final Backend.Event event = backend.events.get(drawer.notifArrayList.get(row).id);
        int subs = event.subs.size();
        // Builds the row view straight from the adapter and taps subscribe, which must raise the
        // shown count by one and add the user to the event's subs.
        View view = drawer.notifAdapter.getView(row, null, drawer.listNotif);
        final TextView count = (TextView) view.findViewById(R.id.count);
        view.findViewById(R.id.subs).performClick();
        assertTrue(idle(8000, () -> count.getText().toString().equals(String.valueOf(subs + 1))));
        assertTrue(event.subs.contains(user("anna.walks").id));
        // No line logged under the Retrofit tag may contain Cookie.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Retrofit")) assertFalse(line.msg, line.msg.contains("Cookie"));
        // A new view for the same row must keep the raised count.
        View again = drawer.notifAdapter.getView(row, null, drawer.listNotif); // scrolled off and back
        assertEquals(String.valueOf(subs + 1), ((TextView) again.findViewById(R.id.count)).getText().toString());
        assertFalse(drawer.listNotif.getAdapter().isEnabled(0)); // the header row takes no taps
        // The header takes position 0, so the row's list position is row + 1, while its id is row.
        drawer.listNotif.performItemClick(view, row + 1, row);
        // The condition is never true, so this just runs queued work for 500 ms; its result is
        // ignored.
        idle(500, () -> false);
        // Tapping an event row switches to format 0 and centres the camera on the event's
        // latitude.
        assertEquals(0, a.format);
        assertEquals(event.lat, map(a).getCameraPosition().target.latitude, 1e-6);
        // Adding an event starts AddNotifActivity with the camera's latitude as its lat extra.
        a.findViewById(R.id.addNotif).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddNotifActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(event.lat, add.getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheProfile() throws Exception {
        final MapActivity a = signedIn("pieter_cycles", null);
        // Cookie.getCookie returns names and values in turn, so the session id is the item after
        // "PHPSESSID".
        final String sid = Cookie.getCookie(a).get(Cookie.getCookie(a).indexOf("PHPSESSID") + 1);
        shadowOf(a).clickMenuItem(R.id.action_exit);
        // Logout must drop the session from the backend and set guest to "1".
        assertTrue(idle(8000, () -> !backend.sessions.containsKey(sid) && "1".equals(prefs.getString("guest", ""))));
        assertNull(Cookie.getCookie(a));
        assertEquals("", prefs.getString("id", ""));
        // The "x" default shows count_coins is kept as an empty string rather than removed.
        assertEquals("", prefs.getString("count_coins", "x"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageStatisticsReachTheBackendAndMetrica() throws Exception {
        if (MyMetica.m != null) MyMetica.m.DestroyM();
        final MapActivity a = signedIn("marie_sketch", null);
        final String id = String.valueOf(user("marie_sketch").id);
        a.findViewById(R.id.action_a2).performClick();
        controller.pause().resume();
        // installs and liveApp stats must arrive for this user's id after a pause and resume.
        assertTrue(idle(8000, () -> has("installs", id) && has("liveApp", id)));
        controller.pause().stop();
        // Stopping sends ses; its last entry must have weliked "1", because action_a2 was clicked.
        assertTrue(idle(8000, () -> has("ses", id)));
        List<java.util.Map<String, String>> ses = backend.stats.get("ses");
        assertEquals("1", ses.get(ses.size() - 1).get("weliked"));
        final MetricaReports metrica = Server.handler("report.metrica.example");
        // The Metrica report handler must also have received weLikedPage.
        assertTrue(idle(8000, () -> metrica.reports.toString().contains("weLikedPage")));
    }

    static boolean has(String stat, String id) {
        // Stats are keyed by name, and each holds a list of parameter maps; a missing name or no
        // entry with this id gives false.
        List<java.util.Map<String, String>> list = backend.stats.get(stat);
        if (list != null) for (java.util.Map<String, String> m : list) if (id.equals(m.get("id"))) return true;
        return false;
    }

    @Test
    public void timeZoneOfEveryCameraMoveIsLogged() {
        // Only create() runs, so the map part is initialised by hand with init.
        MapActivity a = Robolectric.buildActivity(MapActivity.class).create().get();
        a.mapClass.init();
        a.mapClass.setCamera(new LocInfo().setLocIndo(55.75, 37.61, 11));
        assertTrue(idle(3000, () -> !ShadowLog.getLogsForTag("TIMESTAMP").isEmpty()));
        // The first TIMESTAMP log holds the time zone id for the new camera position, and the
        // camera keeps its latitude.
        assertEquals("Etc/GMT-3", ShadowLog.getLogsForTag("TIMESTAMP").get(0).msg);
        assertEquals(55.75, a.mapClass.camera.lat, 1e-9);
    }

    @Test
    public void cameraIsSavedPerMode() {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).create().get();
        // Trace: nothing is saved for format 0 or 1 at first. pauseApp saves the format 0 camera
        // (10, 20, 7), and saveCamera(1) saves (30, 40, 5). Format 3 then reads mode 1's latitude
        // 30, and format 0 reads longitude 20 and zoom 7.
        a.format = 0;
        assertNull(a.mapClass.cameraBySave());
        a.mapClass.camera.setLocIndo(10, 20, 7);
        a.mapClass.pauseApp();
        a.format = 1;
        assertNull(a.mapClass.cameraBySave());
        a.mapClass.camera.setLocIndo(30, 40, 5);
        a.mapClass.saveCamera(1);
        a.format = 3;
        assertEquals(30, a.mapClass.cameraBySave().lat, 0);
        a.format = 0;
        LocInfo stream = a.mapClass.cameraBySave();
        assertEquals(20, stream.lng, 0);
        assertEquals(7, stream.zoom);
    }
}
