/* Stand-in for transitions-everywhere's Scene: wraps a framework android.transition.Scene. */
package android.transitions.everywhere;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Offers only getSceneForLayout, unlike the library's Scene, which also has enter and exit.
 */
public final class Scene {
    final android.transition.Scene scene;

    private Scene(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new Scene(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }
}
