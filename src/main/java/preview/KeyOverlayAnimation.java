package preview;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.simeji.theme.ThemeConfig;

/**
 * A shape of the theme's key colour animated once over a key on the GL overlay, then taken away
 * (the key pop of AnimationHelper, the ripple of RippleHelper).
 */
abstract class KeyOverlayAnimation {
    /** One frame of the shape at this fraction (0 to 1) of the animation. */
    interface Frame {
        void draw(float fraction);
    }

    private GLDrawingPreviewPlacerView placer;
    private boolean enabled = true;
    private int color = Color.WHITE;
    private GradientDrawable shape;
    private ValueAnimator animator;

    public void setPreviewPlacer(GLDrawingPreviewPlacerView placer) {
        cancel();
        this.placer = placer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            cancel();
        }
    }

    public void setTheme(ThemeConfig theme) {
        color = theme.getColor("keyboard", "key_color");
    }

    /** Whether a shape can show over this key: the animation on, an overlay, a key. */
    boolean canShow(Key key) {
        return enabled && placer != null && key != null;
    }

    /** The keyboard view's origin in the overlay's coordinates. */
    int[] origin() {
        final int[] origin = new int[2];
        placer.getKeyboardViewOrigin(origin);
        return origin;
    }

    /** Puts the shape, in the key colour, on the overlay and runs its frames over the duration. */
    void play(GradientDrawable drawable, int duration, Frame frame) {
        drawable.setColor(color);
        shape = drawable;
        placer.addDrawable(drawable);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            frame.draw(fraction);
            if (placer != null) {
                placer.invalidate();
            }
            if (fraction >= 1f) {
                cancel();
            }
        });
        animator.start();
    }

    /** Takes the shape away at once. */
    public void cancel() {
        if (animator != null) {
            final ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        if (shape != null && placer != null) {
            placer.removeDrawable(shape);
        }
        shape = null;
    }
}
