package preview;

import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.simeji.theme.ThemeConfig;

/**
 * A long-pressed key gets a ripple on the GL overlay: a circle of the theme's key colour that
 * grows from the key's centre to the key's width while it fades out.
 */
public class RippleHelper {
    private static final int DURATION = 300;

    private GLDrawingPreviewPlacerView placer;
    private boolean enabled = true;
    private int color = Color.WHITE;
    private GradientDrawable ripple;
    private ValueAnimator animator;

    /** The keyboard view's attributes hold nothing for the ripple. */
    public RippleHelper(TypedArray mainKeyboardViewAttrs) {
    }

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

    /** The tracker's key was long-pressed: ripple over it. */
    public void updateTracker(PointerTracker tracker) {
        final Key key = tracker.getKey();
        if (!enabled || placer == null || key == null) {
            return;
        }
        cancel();
        final int[] origin = new int[2];
        placer.getKeyboardViewOrigin(origin);
        final int centerX = origin[0] + key.getX() + key.getWidth() / 2;
        final int centerY = origin[1] + key.getY() + key.getHeight() / 2;
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        ripple = drawable;
        placer.addDrawable(drawable);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            final int radius = (int) (key.getWidth() / 2f * fraction);
            drawable.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            drawable.setAlpha((int) (255 * (1f - fraction)));
            if (placer != null) {
                placer.invalidate();
            }
            if (fraction >= 1f) {
                cancel();
            }
        });
        animator.start();
    }

    /** Takes the ripple away at once. */
    public void cancel() {
        if (animator != null) {
            final ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        if (ripple != null && placer != null) {
            placer.removeDrawable(ripple);
        }
        ripple = null;
    }
}
