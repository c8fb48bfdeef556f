package com.galnelix.providers.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.managers.BannerAdsManager;
import com.startapp.android.publish.banner.Banner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import standin.Server;
import testing.MainLooper;

/** A BannerAdContainer in a layout starts the SDK, tries the first banner provider and moves on after its no fill. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BannerAdContainerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void containerLoadsTheFirstBannerProviderAndMovesOnAfterAFailure() throws Exception {
        BannerAdsManager.getInstance().setAdProviderIndex(0);
        InitializationStatus.isBannerAvailable = false;
        InitializationStatus.isInterstitialSDKInitialized = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BannerAdContainer container = new BannerAdContainer(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(container);
        MainLooper.idle(10000, () -> InitializationStatus.isBannerAvailable);

        // The first provider (AdMob) has an empty ad unit id: no fill, so StartApp's banner is shown.
        assertTrue(InitializationStatus.isBannerAvailable);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Banner);

        // A reload with fewer providers starts from its first; past the last, the rotation starts the first again.
        BannerAdsManager.getInstance().createProviderPriorityLists(new JSONObject("{\"providers\":[{\"name\":\"StartApp\",\"id\":\"2\","
                + "\"ecpm\":\"2.0\",\"weight\":\"20\",\"keys\":{\"banner\":{\"appId\":\"app\",\"developerId\":\"dev\"}}}]}"), activity, container);
        ShadowLooper.idleMainLooper();
        InitializationStatus.isBannerAvailable = false;
        BannerAdsManager.getInstance().nextProviderToShowAd(activity, container);
        assertTrue(MainLooper.idle(2000, () -> InitializationStatus.isBannerAvailable));
    }

    @Test
    public void containerWithoutAnActivityStaysEmpty() {
        assertEquals(0, new BannerAdContainer(RuntimeEnvironment.getApplication()).getChildCount());
    }
}
