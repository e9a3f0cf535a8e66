package preview;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;

/**
 * When a long press starts or ends on a key, the key pops on the GL overlay: a rounded box of
 * the theme's key colour grows a little past the key and fades.
 */
public class AnimationHelper extends KeyOverlayAnimation {
    private static final int DURATION = 200;
    private static final float GROWTH = 0.15f;

    /** The keyboard view's attributes hold nothing for this animation. */
    public AnimationHelper(TypedArray mainKeyboardViewAttrs) {
    }

    public void updateTracker(PointerTracker tracker) {
        cancel();
        final Key key = tracker.getKey();
        if (!canShow(key)) {
            return;
        }
        final int[] origin = origin();
        final int left = origin[0] + key.getX();
        final int top = origin[1] + key.getY();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(key.getHeight() / 8f);
        play(drawable, DURATION, fraction -> {
            final int dx = (int) (key.getWidth() * GROWTH * fraction / 2);
            final int dy = (int) (key.getHeight() * GROWTH * fraction / 2);
            drawable.setBounds(left - dx, top - dy, left + key.getWidth() + dx, top + key.getHeight() + dy);
            drawable.setAlpha((int) (128 * (1f - fraction)));
        });
    }
}
