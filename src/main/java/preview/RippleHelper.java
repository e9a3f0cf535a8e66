package preview;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;

/**
 * A long-pressed key gets a ripple on the GL overlay: a circle of the theme's key colour that
 * grows from the key's centre to the key's width while it fades out.
 */
public class RippleHelper extends KeyOverlayAnimation {
    private static final int DURATION = 300;

    /** The keyboard view's attributes hold nothing for the ripple. */
    public RippleHelper(TypedArray mainKeyboardViewAttrs) {
    }

    /** The tracker's key was long-pressed: ripple over it. */
    public void updateTracker(PointerTracker tracker) {
        final Key key = tracker.getKey();
        if (!canShow(key)) {
            return;
        }
        cancel();
        final int[] origin = origin();
        final int centerX = origin[0] + key.getX() + key.getWidth() / 2;
        final int centerY = origin[1] + key.getY() + key.getHeight() / 2;
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        play(drawable, DURATION, fraction -> {
            final int radius = (int) (key.getWidth() / 2f * fraction);
            drawable.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            drawable.setAlpha((int) (255 * (1f - fraction)));
        });
    }
}
