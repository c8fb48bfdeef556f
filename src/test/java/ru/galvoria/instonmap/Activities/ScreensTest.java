/*
 * Drives the app's screens under Robolectric against a local HTTP server and checks each action
 * twice: once on the screen and once in the Backend records that server keeps. A test first signs
 * a user in through signIn, which leaves the session cookies the app's requests carry. It then
 * opens MapActivity with map, which waits until the title shows that login. Each later screen is
 * built by next from the Intent its caller started, so it gets the same extras the app passes. The
 * backend is static and shared by every test, so tests find their own records by login or by a
 * unique text, never by position.
 */
package ru.galvoria.instonmap.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import ru.galvoria.instonmap.Models.Notif;
import ru.galvoria.instonmap.R;
import standin.Backend;
import standin.Browser;
import standin.Instagram;
import standin.Server;
import testing.MainLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen opened from its real caller, and its work seen on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreensTest {
    /**
     * Records of the api.example server, set once in server() and read by every test; tests also
     * write to its users directly to set coins and statuses before a screen loads.
     */
    static Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        // The server must be running before handler is asked for a host, and @BeforeClass starts
        // it once for all tests in the class.
        Server.start();
        backend = Server.handler("api.example");
    }

    /**
     * Runs before each test, so a test that wants other values for these keys must write them
     * after this.
     */
    @Before
    public void seenHints() {
        // the stream starts at a saved camera; the hints are seen (hintsShowOnceAndTheLocationToastOncePerProvider clears them)
        prefs("latCameraStream", "55.75", "lngCameraStream", "37.62", "zoomCameraStream", "12",
                "les_stream", "1", "les_card_view", "1", "les_liked", "1");
    }

    /**
     * Takes alternating key and value arguments, so prefs("a", "1", "b", "2") stores a=1 and b=2
     * as strings in "varApp"; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static void prefs(String... keysAndValues) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("varApp", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) e.putString(keysAndValues[i], keysAndValues[i + 1]);
        // commit writes synchronously, so an activity built right after this already reads the new
        // values.
        e.commit();
    }

    /** Signs in through the sign-in stand-in, as the sign-in page does; the session cookies land in CookieManager. */
    static Backend.User signIn(String login) throws Exception {
        Instagram instagram = Server.handler("api.instagram.com");
        // The account is set before the authorize page loads, so the sign-in that follows is made
        // as this login.
        instagram.account = login;
        Browser.load("https://api.instagram.com/oauth/authorize/?client_id=x&redirect_uri=http://app.example/site/inst&response_type=code");
        // Only users with a positive id can match; if no user has this login, the test fails with
        // the login as its message.
        for (Backend.User u : backend.users.values()) if (u.id > 0 && u.login.equals(login)) return u;
        throw new AssertionError(login);
    }

    /**
     * Pumps the main looper, with a limit of 60000, until done returns true, and fails with "timed
     * out" otherwise; every asynchronous step in these tests waits here.
     */
    static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", MainLooper.idle(60000, done));
    }

    /** The map screen once the server has answered /user. */
    static ActivityController<MapActivity> map(Backend.User user) {
        // setup runs create, start and resume, so the activity is live and its first requests have
        // been sent.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        TextView title = (TextView) controller.get().findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equalsIgnoreCase(user.login));
        return controller;
    }

    /**
     * Takes the next Intent started by from, checks that it targets type, and builds that activity
     * from the same Intent. getNextStartedActivity removes the Intent from the queue, so each call
     * moves on to the following start.
     */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Linear search by exact text; it returns null when nothing matches, so a caller reading a
     * field of the result then fails with NullPointerException.
     */
    static Backend.Event event(String text) {
        for (Backend.Event e : backend.events.values()) if (text.equals(e.text)) return e;
        return null;
    }

    @Test
    public void eventIsAddedFromTheDrawerThenEditedAndDeletedFromItsRow() throws Exception {
        Backend.User user = signIn("sasha_msk");
        ActivityController<MapActivity> controller = map(user);
        MapActivity map = controller.get();

        map.findViewById(R.id.addNotif).performClick();
        AddNotifActivity add = next(map, AddNotifActivity.class);
        // nanoTime makes the text unique on the shared backend, so event(text) finds only this
        // test's event.
        String text = "Пикник " + System.nanoTime();
        ((EditText) add.findViewById(R.id.notifText)).setText(text);
        add.findViewById(R.id.notifSave).performClick();
        waitFor(add::isFinishing);
        Backend.Event event = event(text);
        // The saved event belongs to the signed-in user and sits at the map camera's latitude.
        assertEquals(user.id, event.owner);
        assertEquals(map.mapClass.camera.lat, event.lat, 1e-6);
        // start is compared with milliseconds divided by 1000, so it is in epoch seconds and must
        // lie after now.
        assertTrue(event.start > System.currentTimeMillis() / 1000);

        // back on the map the drawer reloads; the new event's row is the user's own and can be edited
        controller.pause().resume();
        NavigationDrawerFragment drawer = map.drawerFragment;
        waitFor(() -> drawer.notifArrayList.stream().anyMatch(n -> n.id == event.id));
        // The waitFor above guarantees the id is in the list, so this loop stops before running
        // past its end.
        int row = 0;
        while (drawer.notifArrayList.get(row).id != event.id) row++;
        Notif notif = drawer.notifArrayList.get(row);
        assertEquals(0, notif.type);
        // getView builds the row as the ListView would, so the edit click runs the adapter's own
        // handler.
        View view = drawer.notifAdapter.getView(row, null, drawer.listNotif);
        view.findViewById(R.id.edit).performClick();
        // peek leaves the Intent queued for next, and keeps a copy to open the editor again for
        // the delete step.
        Intent editIntent = shadowOf(map).peekNextStartedActivity();
        AddNotifActivity edit = next(map, AddNotifActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.notifText);
        assertEquals(text, field.getText().toString());
        field.setText(text + " у воды");
        edit.findViewById(R.id.notifSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals(text + " у воды", event.text);
        // Only one event starts with the text, so saving the edit changed the record rather than
        // adding a second one.
        assertEquals(1, backend.events.values().stream().filter(e -> e.text != null && e.text.startsWith(text)).count());

        // A second editor built from the same edit Intent, used only for its delete button.
        AddNotifActivity delete = Robolectric.buildActivity(AddNotifActivity.class, editIntent).setup().get();
        assertEquals(View.VISIBLE, delete.findViewById(R.id.notifDelete).getVisibility());
        delete.findViewById(R.id.notifDelete).performClick();
        waitFor(delete::isFinishing);
        assertFalse(backend.events.containsKey(event.id));
    }

    @Test
    public void shopShowsPricesAndLocksBuysAndLeadsToTopUp() throws Exception {
        Backend.User user = signIn("kenji.shots");
        user.count_coins = backend.priceOne; // just enough for the first item
        // Both statuses at 0, so both purchase blocks are shown.
        user.status_ads = 0;
        user.status_time_ago = 0;
        MapActivity map = map(user).get();
        Toolbar toolbar = (Toolbar) map.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_shop) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_shop, 0);
        ShopActivity shop = next(map, ShopActivity.class);
        TextView priceOne = (TextView) shop.findViewById(R.id.price_one);
        // The prices come from the server, so the text of price_one matching priceOne shows that
        // the shop answer has arrived.
        waitFor(() -> priceOne.getText().toString().equals(String.valueOf(backend.priceOne)));
        assertEquals(String.valueOf(backend.priceTwo), ((TextView) shop.findViewById(R.id.price_two)).getText().toString());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.timeAgoBlock).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.removeAdsBlock).getVisibility());
        // With coins equal to priceOne, the balance covers the first item but not the second, so
        // only lockBuy2 shows.
        assertEquals(View.GONE, shop.findViewById(R.id.lockBuy).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lockBuy2).getVisibility());

        shop.findViewById(R.id.price_one_b).performClick();
        // The buy is complete once the server sets status_time_ago to 1 and the shop closes; the
        // balance then falls by priceOne to 0.
        waitFor(() -> user.status_time_ago == 1 && shop.isFinishing());
        assertEquals(0, user.count_coins);

        shop.findViewById(R.id.refB).performClick();
        waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("dialogDonat") != null);
        TextView link = ((ReferDialog) shop.getSupportFragmentManager().findFragmentByTag("dialogDonat")).getDialog().findViewById(R.id.linkText);
        // The referral link ends with the user's id between dashes, for example user-12- for id
        // 12.
        assertTrue(link.getText().toString().endsWith("user-" + user.id + "-"));

        shop.findViewById(R.id.unlock2).performClick();
        assertNotNull(next(shop, DonatActivity.class));

        // without a session a buy is refused by the server, and the screen stays
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // Built without the map, so its clicks go out with no session cookies.
        ShopActivity guest = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ShadowToast.reset();
        guest.findViewById(R.id.price_two_b).performClick();
        // The server's refusal comes back as a toast, and the shop stays open instead of finishing
        // as it did after a paid buy.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(guest.isFinishing());
    }

    @Test
    public void topUpIsUnpaidHereAndOnlyAVerifiedPurchaseIsCredited() throws Exception {
        Backend.User user = signIn("tom.london");
        int coins = user.count_coins;
        // Balance and statuses are seeded in the preferences, since this shop is opened without
        // the map.
        prefs("status_ads", "0", "status_time_ago", "0", "count_coins", String.valueOf(coins));
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shop.findViewById(R.id.unlock).performClick();
        DonatActivity donat = next(shop, DonatActivity.class);
        // Opening DonatActivity shows this toast, and tapping an offer shows it again; the user's
        // coins on the server stay unchanged.
        String unavailable = donat.getString(R.string.donat_unavailable);
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        donat.findViewById(R.id.donat_one).performClick();
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        assertEquals(coins, user.count_coins);

        // a purchase the store took (delivered here by hand) is credited
        String token = "paid-" + System.nanoTime();
        // The backend is told that this token is a paid coins_300 purchase; onPurchasesUpdated is
        // then called with OK, as the billing library would call it.
        backend.paidPurchases.put(token, "coins_300");
        donat.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"coins_300\",\"purchaseToken\":\"" + token + "\"}", "")));
        waitFor(donat::isFinishing);
        // coins_300 adds 300, so a balance of 1000 becomes 1300, and the token is recorded as
        // credited.
        assertEquals(coins + 300, user.count_coins);
        assertTrue(backend.credited.contains(token));
    }

    @Test
    public void recallDialogFromTheMenuOpensTheStorePage() throws Exception {
        MapActivity map = map(signIn("pieter_cycles")).get();
        Toolbar toolbar = (Toolbar) map.findViewById(R.id.toolbar);
        // The menu items exist only once the toolbar menu has been inflated, so the test waits for
        // action_recall.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_recall) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_recall, 0);
        // Idling runs the pending fragment transaction, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RecallDialog recall = (RecallDialog) map.getSupportFragmentManager().findFragmentByTag("dialogRecall");
        AlertDialog dialog = (AlertDialog) recall.getDialog();
        assertEquals(map.getString(R.string.recall_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper runs before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the app's own store page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=ru.galvoria.instonmap", store.getDataString());
    }

    @Test
    public void hintsShowOnceAndTheLocationToastOncePerProvider() throws Exception {
        // Clears two of the flags set by seenHints, so the stream and liked hints are due again;
        // les_card_view stays set.
        prefs("les_stream", "", "les_liked", "");
        Backend.User user = signIn("marie_sketch");
        MapActivity map = map(user).get();
        waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
        MessageDialog stream = (MessageDialog) map.getSupportFragmentManager().findFragmentByTag("messageDialog");
        assertEquals(1, stream.textMes);
        assertEquals(map.getString(R.string.mes_stream), shadowOf((AlertDialog) stream.getDialog()).getMessage().toString());
        stream.dismiss();
        // Dismissal is posted, so the looper runs before the next dialog is looked for under the
        // same tag.
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking action_a2 brings up the liked hint.
        map.findViewById(R.id.action_a2).performClick();
        waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
        MessageDialog liked = (MessageDialog) map.getSupportFragmentManager().findFragmentByTag("messageDialog");
        assertEquals(map.getString(R.string.mes_liked), shadowOf((AlertDialog) liked.getDialog()).getMessage().toString());
        liked.dismiss();

        // a second start shows no hint again
        MapActivity again = map(user).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("messageDialog"));

        // The first map's location manager. Turning GPS off shows one toast naming gps; turning it
        // on and off again shows none, so the toast is shown once for each provider.
        LocationManager locations = map.mapClass.locationManager;
        ShadowToast.reset();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" gps "));
        ShadowToast.reset();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
