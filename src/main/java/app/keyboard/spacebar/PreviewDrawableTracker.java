/*
 * Keeps a list of preview drawables alongside a placer view. Adding puts a drawable in the list
 * once and always passes it to the view; removing stops any AnimatedDrawable animation and drops
 * the drawable from both. setPlacerView must run before either call.
 */
package app.keyboard.spacebar;

import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import animation.AnimatedDrawable;
import animation.DrawableCallbackListener;

public class PreviewDrawableTracker implements DrawableCallbackListener {

    /**
     * A copy-on-write list tolerates changes made while it is being iterated.
     */
    private final List<Drawable> drawables = new CopyOnWriteArrayList<>();
    private int[] location = new int[2];
    private GLDrawingPreviewPlacerView placerView;

    @Override
    public void setPreviewDrawable(Drawable drawable) {
        if (!drawables.contains(drawable)) {
            drawables.add(drawable);
        }
        placerView.addDrawable(drawable);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        if (drawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable)drawable).stopAnimation();
        }
        drawables.remove(drawable);
        placerView.removeDrawable(drawable);
    }

    /**
     * Stops each tracked animation and empties the list, but leaves the drawables in the placer
     * view.
     */
    public void clearDrawables() {
        for (int i = 0; i < drawables.size(); i++) {
            Drawable d = drawables.get(i);
            if (d instanceof AnimatedDrawable) {
                ((AnimatedDrawable)d).stopAnimation();
            }
        }
        drawables.clear();
    }

    public void setPlacerView(GLDrawingPreviewPlacerView placerView) {
        this.placerView = placerView;
    }
}
