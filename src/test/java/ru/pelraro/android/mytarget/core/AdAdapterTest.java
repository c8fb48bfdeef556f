/*
 * Tests AdAdapter's retry and result handling against Server's handler for ad.mytarget.example,
 * whose recorded request paths hits counts. Each test builds an adapter through adapter(slot),
 * which keeps it in a field, and records the listener's callbacks as strings in events. The tests
 * then pump the main looper until an event arrives. The After hook clears AdServer.customUrl, so
 * the broken address of one test does not reach the others.
 */
package ru.pelraro.android.mytarget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idle;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.mytarget.core.async.Request;
import ru.pelraro.android.mytarget.core.async.http.AdRequest;
import ru.pelraro.android.mytarget.core.net.AdServer;
import standin.MyTargetAds;
import standin.Server;

/** AdAdapter: a failing request is tried three times, a settled one once; a stale result is dropped. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdAdapterTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final AdAdapter.AdAdapterListener listener = new AdAdapter.AdAdapterListener() {
        @Override
        public void onLoad() {
            events.add("load");
        }

        @Override
        public void onError(String error) {
            events.add("error: " + error);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @After
    public void clearOverride() {
        AdServer.customUrl = null;
    }

    // The request holds its listener only weakly, so the adapter is kept here until the result.
    private AdAdapter adapter;

    private AdAdapter adapter(int slot) {
        adapter = new AdAdapter();
        adapter.initialize(RuntimeEnvironment.getApplication(), new AdParams(slot, "fullscreen"));
        adapter.setListener(listener);
        return adapter;
    }

    /**
     * Copies the handler's recorded requests before counting, so frequency walks a snapshot, and
     * returns how many had exactly this path.
     */
    private int hits(String path) {
        return Collections.frequency(new ArrayList<String>(Server.<MyTargetAds>handler("ad.mytarget.example").requests), path);
    }

    @Test
    public void failedRequestIsTriedThreeTimesThenReported() throws Exception {
        AdServer.customUrl = "https://ad.mytarget.example/broken/";
        adapter(6481).requestAd(false);
        idle(10000, () -> !events.isEmpty());
        // Waiting 300 ms after the first event and draining the looper once more lets a late
        // second report land in events, where it would break the single-element check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The 404 is reported once, after the last attempt, not once per attempt.
        assertEquals(Collections.singletonList("error: HTTP error 404"), events);
        // Three hits on /broken/ are the first try plus two retries.
        assertEquals(3, hits("/broken/"));
    }

    @Test
    public void noAdIsReportedWithoutRetry() throws Exception {
        // Counting from the value before this request keeps the check independent of requests that
        // earlier tests made to the same path.
        int before = hits("/mobile/999/");
        adapter(999).requestAd(false);
        idle(10000, () -> !events.isEmpty());
        assertEquals(Collections.singletonList("error: No ad"), events);
        // Exactly one more hit shows that a "No ad" answer is not retried.
        assertEquals(before + 1, hits("/mobile/999/"));
    }

    @Test
    public void staleResultIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdAdapter adapter = adapter(6481);
        adapter.requestAd(false);
        // A finished request that is not the adapter's current one.
        AdRequest stale = new AdRequest(
                AdServer.getBaseUrl() + "6498/", new AdParams(6498, "fullscreen"), new HashMap<String, String>(), false);
        stale.execute(context);
        // The private requestListener is reached by reflection so the finished foreign request can
        // be handed to the adapter as if it had completed.
        Field field = AdAdapter.class.getDeclaredField("requestListener");
        field.setAccessible(true);
        ((Request.RequestListener) field.get(adapter)).onComplete(stale);
        // Nothing is reported for the delivered request, because it is not the adapter's current
        // one.
        assertTrue(events.isEmpty());
        idle(10000, () -> !events.isEmpty());
        assertEquals(Collections.singletonList("load"), events);
        // The 6481- prefix shows that the kept response came from the adapter's own slot 6481
        // request, not from the dropped slot 6498 one.
        assertTrue(adapter.getAdResponse().getSession().startsWith("6481-"));
    }
}
