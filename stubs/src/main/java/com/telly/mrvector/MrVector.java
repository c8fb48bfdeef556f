/*
 * Stand-in for MrVector (vector drawables on old Android): the framework inflates vector drawables
 * itself, so inflate hands on to Resources.getDrawable.
 */
package com.telly.mrvector;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class MrVector {

    public static Drawable inflate(Resources resources, int resId) {
        return resources.getDrawable(resId);
    }
}
