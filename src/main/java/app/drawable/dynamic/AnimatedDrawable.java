package app.drawable.dynamic;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Base of frame-by-frame drawables whose frames are decoded off the main thread: a subclass asks
 * for a frame with requestFrame and gets it back in showFrame. While running, the frame shown is
 * driven by the feature animator; while paused, requested frames are shown as they arrive.
 */
public abstract class AnimatedDrawable extends Drawable implements Animatable {

    protected boolean running;
    protected boolean initialized;
    private int alpha = 255;

    public abstract void showFrame(int which, CachedFrame frame);

    public abstract void requestFrame(int which);

    public void setRunning(boolean isRunning) {
        running = isRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
