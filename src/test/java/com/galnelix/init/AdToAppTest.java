/*
 * Drives the interstitial ad flow under Robolectric against a server started once for the class.
 * Each test gets a fresh activity, with both availability flags cleared and the SDK marked
 * initialized. It then feeds provider lists to InterstitialAdsManager or initializes AdToApp, and
 * waits on the main looper with idle until a flag turns true. Finally it checks which ad type
 * became available or whether a dialog showed. showAndClose performs a show and a dismiss, then
 * waits for the next load.
 */
package com.galnelix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idle;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.Utilities;
import com.galnelix.managers.InterstitialAdsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Server;

/** Interstitials through AdToApp as MapActivity uses it; the no-fill move, the weight choice, the cache. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdToAppTest {
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the first setUp and shared by every test in the class.
        Server.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToAppContext.setContext(activity);
        // Clearing both flags here means a later idle wait can only end on a load made during this
        // test.
        clearAvailability();
        // As after an earlier start in this process: the provider lists start again from their first entries.
        InitializationStatus.isInterstitialSDKInitialized = true;
    }

    private static void clearAvailability() {
        InitializationStatus.isImageInterstitialAvailable = false;
        InitializationStatus.isVideoInterstitialAvailable = false;
    }

    private static String provider(String name, String weight, String keys) {
        // Builds one provider entry with keys inserted as raw JSON: name "X", weight "30" and keys
        // {"a":"b"} give
        // {"name":"X","id":"1","ecpm":"1.0","weight":"30","keys":{"full":{"a":"b"}}}.
        return "{\"name\":\"" + name + "\",\"id\":\"1\",\"ecpm\":\"1.0\",\"weight\":\"" + weight + "\",\"keys\":{\"full\":" + keys + "}}";
    }

    private void start(String adType, String... providers) throws Exception {
        // The ad type is set first; the given entries are then wrapped in a single providers
        // array.
        InterstitialAdsManager.setmAdType(adType);
        InterstitialAdsManager.getInstance().createProviderPriorityLists(
                new JSONObject("{\"providers\":[" + String.join(",", providers) + "]}"), activity);
    }

    /** Shows (as MapActivity does when type is null), closes the placeholder; the provider that showed loads its next ad. */
    private void showAndClose(String type) throws Exception {
        // Flags are cleared before showing, so the wait below ends only when a new ad loads after
        // the dismiss.
        clearAvailability();
        if (type == null) AdToApp.getInstance().showInterstitial();
        else AdToApp.getInstance().showInterstitial(type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The wait's result is not asserted here; callers check afterwards which flag came back.
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable || InitializationStatus.isVideoInterstitialAvailable);
    }

    @Test
    public void mapActivityShowsAnInterstitialWhenOneIsAvailable() throws Exception {
        AdToApp.getInstance().initializeSDK(activity, "All");
        // With type All, both kinds must load before the show. idle's return value is ignored, so
        // the asserts below report a timeout.
        idle(10000, () -> AdToApp.getInstance().isVideoInterstitialAvailable() && AdToApp.getInstance().isImageInterstitialAvailable());
        assertTrue(AdToApp.getInstance().isImageInterstitialAvailable());
        assertTrue(AdToApp.getInstance().isVideoInterstitialAvailable());

        AdToApp.getInstance().showInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> shown = new ArrayList<View>();
        // Counts views whose text contains "Ad", ignoring case. One match shows that the ad's
        // content reached the dialog window.
        dialog.getWindow().getDecorView().findViewsWithText(shown, "Ad", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void noFillMovesToTheNextProviderOfTheList() throws Exception {
        start("Image", provider("Google Admob", "30", "{\"placementId\":\"\"}"),
                provider("Chartboost", "20", "{\"appId\":\"cb\",\"appSignature\":\"sig\"}"));
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable);
        assertTrue(InitializationStatus.isImageInterstitialAvailable);
        // Past the last provider the rotation starts the first again; its no fill leads on to Chartboost.
        clearAvailability();
        InterstitialAdsManager.getInstance().nextImageProviderToShowAd(activity);
        // Here the idle result is asserted, with a shorter 2000 ms limit, so the next provider
        // must produce an ad within that time.
        assertTrue(idle(2000, () -> InitializationStatus.isImageInterstitialAvailable));

        start("Video", provider("UnityAds", "30", "{\"GAME_ID\":\"\",\"zone_id\":\"video\"}"),
                provider("InMobi", "20", "{\"property ID\":\"inmobi\"}"));
        idle(10000, () -> InitializationStatus.isVideoInterstitialAvailable);
        assertTrue(InitializationStatus.isVideoInterstitialAvailable);
        // Unlike the image half, the video half shows and closes an ad before asking for the next
        // provider.
        showAndClose("Video");
        clearAvailability();
        InterstitialAdsManager.getInstance().nextVideoProviderToShowAd(activity);
        assertTrue(idle(2000, () -> InitializationStatus.isVideoInterstitialAvailable));
    }

    @Test
    public void allShowsTheHeavierOfImageAndVideoAndImageOnATieWhileATypedShowKeepsItsType() throws Exception {
        String image = provider("Chartboost", "50", "{\"appId\":\"cb\",\"appSignature\":\"sig\"}");
        start("All", image, provider("InMobi", "60", "{\"property ID\":\"inmobi\"}"));
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable && InitializationStatus.isVideoInterstitialAvailable);
        // Type All with image weight 50 and video weight 60: the heavier video side shows, so
        // after the close only the video flag comes back.
        showAndClose(null);
        assertTrue(InitializationStatus.isVideoInterstitialAvailable);
        assertFalse(InitializationStatus.isImageInterstitialAvailable);
        // A typed show ignores weights: Image is shown even though video weighs more.
        showAndClose("Image");
        assertTrue(InitializationStatus.isImageInterstitialAvailable);
        assertFalse(InitializationStatus.isVideoInterstitialAvailable);

        start("All", image, provider("InMobi", "50", "{\"property ID\":\"inmobi\"}"));
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable && InitializationStatus.isVideoInterstitialAvailable);
        // Equal weights of 50 resolve to image.
        showAndClose(null);
        assertTrue(InitializationStatus.isImageInterstitialAvailable);
        assertFalse(InitializationStatus.isVideoInterstitialAvailable);

        // With no video provider, "All" shows nothing.
        start("All", image);
        AdToApp.getInstance().showInterstitial();
        // getLatestDialog still returns the earlier, dismissed dialog, so "not showing" means no
        // new dialog opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedCredentialsFallBackToTheCachedProviders() throws Exception {
        AdToApp.getInstance().initializeSDK(activity, "All");
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable);
        // Changes the app key in the manifest metadata so that the second initialization sends
        // refused credentials.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("adtoapp.sdk.key", "instmap-app:wrong");
        clearAvailability();

        AdToApp.getInstance().initializeSDK(activity, "All");
        idle(10000, () -> InitializationStatus.isImageInterstitialAvailable);
        assertTrue(InitializationStatus.isImageInterstitialAvailable);
        // Only a server answer stores the key, so the old one shows that the refusal took the cache path.
        assertEquals("instmap-app:instmap-secret", Utilities.readStringLocalData("appKey"));
    }
}
