package animation;

import android.graphics.drawable.Drawable;

/**
 * Hears about the drawables an animation shows: a new frame to preview, or one that is done.
 */
public interface DrawableCallbackListener {
    default void setPreviewDrawable(Drawable drawable) {
    }

    default void removeDrawable(Drawable drawable) {
    }
}
