/* Stand-in for transitions-everywhere's TransitionManager: hands on to android.transition.TransitionManager. */
package android.transitions.everywhere;

import android.transition.Transition;

public final class TransitionManager {

    public static void go(Scene scene, Transition transition) {
        android.transition.TransitionManager.go(scene.scene, transition);
    }
}
