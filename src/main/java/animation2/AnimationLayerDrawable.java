/*
 * Starts every AnimationDrawable layer the first time this layer drawable receives bounds, so
 * frame animations placed in the layers run without a separate start call.
 */
package animation2;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

public class AnimationLayerDrawable extends LayerDrawable {
    /**
     * Set on the first bounds change; later bounds changes leave the layers alone and never
     * restart them.
     */
    private boolean started;

    public AnimationLayerDrawable(@NonNull Drawable[] layers) {
        super(layers);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (started) return;
        started = true;
        int nlayers = getNumberOfLayers();
        for (int i = 0; i < nlayers; i++) {
            Drawable drawable = getDrawable(i);
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) drawable;
                if (!animation.isRunning()) {
                    animation.start();
                }
            }
        }
    }
}
