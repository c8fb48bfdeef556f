/*
 * Tests the myTarget interstitial end to end. It starts Server once for the class and initializes
 * the provider for slot 6498 in a Robolectric activity. It then pumps the main looper until the
 * provider marks an image interstitial as available. Next it shows the ad and checks that the
 * newest dialog is on screen with exactly one view carrying the ad's text. Last, it waits until
 * the provider's "mytarget_data" preferences hold a session for the slot that begins with "6498-".
 */
package ru.pelraro.android.mytarget.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galnelix.common.InitializationStatus;
import com.galnelix.providers.imageinterstitials.ProviderMyTarget;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Server;
import testing.MainLooper;

/** The mediation's myTarget interstitial loads from the ad server, reports onLoad and shows. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProviderMyTargetTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void loadsReportsLoadAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static flag first makes the wait below depend on this initialization, not
        // on a value an earlier test in the same JVM left behind.
        InitializationStatus.isImageInterstitialAvailable = false;
        ProviderMyTarget.initializeMyTarget(activity, "6498");
        // idle only returns false on timeout and does not throw, so the assertTrue after it is
        // what fails the test if no ad loads within 10 seconds.
        MainLooper.idle(10000, () -> InitializationStatus.isImageInterstitialAvailable);
        assertTrue(InitializationStatus.isImageInterstitialAvailable);

        ProviderMyTarget.showAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> shown = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(shown, "Add your event to the map", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        SharedPreferences store = activity.getSharedPreferences("mytarget_data", Context.MODE_PRIVATE);
        // The session may be stored only by later main-looper work after showing, so the looper is
        // pumped again until the prefix appears or 10 seconds pass.
        MainLooper.idle(10000, () -> store.getString("session_6498", "").startsWith("6498-"));
        assertTrue(store.getString("session_6498", "").startsWith("6498-"));
    }
}
