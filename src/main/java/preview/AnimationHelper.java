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
 * When a long press starts or ends on a key, the key pops on the GL overlay: a rounded box of
 * the theme's key colour grows a little past the key and fades.
 */
public class AnimationHelper {
    private static final int DURATION = 200;
    private static final float GROWTH = 0.15f;

    private GLDrawingPreviewPlacerView placer;
    private boolean enabled = true;
    private int color = Color.WHITE;
    private GradientDrawable box;
    private ValueAnimator animator;

    /** The keyboard view's attributes hold nothing for this animation. */
    public AnimationHelper(TypedArray mainKeyboardViewAttrs) {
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

    public void updateTracker(PointerTracker tracker) {
        cancel();
        final Key key = tracker.getKey();
        if (!enabled || placer == null || key == null) {
            return;
        }
        final int[] origin = new int[2];
        placer.getKeyboardViewOrigin(origin);
        final int left = origin[0] + key.getX();
        final int top = origin[1] + key.getY();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(key.getHeight() / 8f);
        drawable.setColor(color);
        box = drawable;
        placer.addDrawable(drawable);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            final int dx = (int) (key.getWidth() * GROWTH * fraction / 2);
            final int dy = (int) (key.getHeight() * GROWTH * fraction / 2);
            drawable.setBounds(left - dx, top - dy, left + key.getWidth() + dx, top + key.getHeight() + dy);
            drawable.setAlpha((int) (128 * (1f - fraction)));
            if (placer != null) {
                placer.invalidate();
            }
            if (fraction >= 1f) {
                cancel();
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            final ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        if (box != null && placer != null) {
            placer.removeDrawable(box);
        }
        box = null;
    }
}
