package anim;

import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Interpolators of the emoji panel's animations.
 */
public final class EmojiAnimations {
    /** The tap scale of an emoji: grows past its target and settles back. */
    public static final Interpolator EMOJI_SCALE = new OvershootInterpolator();

    private EmojiAnimations() {
    }
}
