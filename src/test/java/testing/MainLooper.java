/*
 * Pumps Robolectric's paused main looper in rounds: it runs every due message, checks done, then
 * waits up to 100 ms for new ones, until done holds or the deadline passes.
 */
package testing;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper, where the network's callbacks arrive, until done holds or millis pass. */
public final class MainLooper {
    private MainLooper() {
    }

    public static boolean idle(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        // One last round after the deadline gives done a final chance; the result only reports it,
        // so callers must assert it themselves.
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
