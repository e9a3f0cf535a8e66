/*
 * Gives a controller its drawable, lifecycle object and active state.
 */
package app.feature;

import android.graphics.drawable.Drawable;

public interface DynamicFeatureHost {
    Drawable getDrawable2();

    FeatureLifecycle getController();

    boolean isActive();
}
