/*
 * Holds preview settings read from the keyboard view's styled attributes: a vertical offset in
 * pixels that is rescaled when the device density is known, a linger timeout, and show and dismiss
 * animator resource ids. KeyPreviewManager reads offsetY for placement and takes animators from
 * the theme's preview animator list, each cloned so every preview gets its own instance. The
 * configure methods only store values in fields.
 */
package keypreview;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.theme.ThemeConfig;
import app.ime.AppState;
import app.util2.DisplayUtils;

import java.util.List;

public final class KeyPreviewStyle {
    private final int showAnimatorId;
    private final int dismissAnimatorId;
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    private boolean animate;
    private float startScale;
    private float endScale;
    private int animationDuration;
    private int mode;
    private boolean visible = true;
    private int lingerTimeout;
    public int offsetY;

    /**
     * False for a null list or one shorter than size.
     */
    private boolean hasAtLeast(List<Animator> list, int size) {
        return list != null && list.size() >= size;
    }

    public KeyPreviewStyle(TypedArray a) {
        // Defaults to -8.5 dp, converted to pixels, when the attribute is absent.
        this.offsetY = a.getDimensionPixelOffset(R.styleable.MainKeyboardView_keyPreviewOffset,
                DisplayUtils.dpToPx(AppState.getContext(), -8.5f));

        // Converting to dp and back through the scaled conversion adjusts the offset for the known
        // density.
        if (DisplayUtils.isDeviceDensityKnown()) {
            offsetY = DisplayUtils.dpToPxScaled(AppState.getContext(),
                    DisplayUtils.pxToDp(AppState.getContext(), offsetY));
        }
        lingerTimeout = a.getInt(R.styleable.MainKeyboardView_keyPreviewLingerTimeout, 0);
        showAnimatorId = a.getResourceId(R.styleable.MainKeyboardView_keyPreviewShowUpAnimator,
                R.anim.key_preview_show_up_lxx);
        dismissAnimatorId = a.getResourceId(R.styleable.MainKeyboardView_keyPreviewDismissAnimator,
                R.anim.key_preview_dismiss_lxx);
    }

    /**
     * Returns a clone of the theme's second preview animator, or null when the list has fewer than
     * two; KeyPreviewManager uses it for hiding.
     */
    public Animator getShowAnimator(ThemeConfig themeConfig) {
        Animator clone;
        List<Animator> animators = themeConfig.getPreviewAnimators();
        if (this.hasAtLeast(animators, 2)) {
            clone = animators.get(1).clone();
        } else {
            clone = null;
        }
        return clone;
    }

    /**
     * Returns a clone of the theme's first preview animator, or null for a missing or empty list;
     * KeyPreviewManager uses it for showing.
     */
    public Animator getDismissAnimator(ThemeConfig themeConfig) {
        Animator clone;
        List<Animator> animators = themeConfig.getPreviewAnimators();
        if (this.hasAtLeast(animators, 1)) {
            clone = animators.get(0).clone();
        } else {
            clone = null;
        }
        return clone;
    }

    public int getLingerTimeout() {
        return this.lingerTimeout;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void configure(boolean animate, float startScale, float endScale,
                          int mode, float alpha, float offsetY, int duration) {
        this.animate = animate;
        this.startScale = alpha;
        this.endScale = offsetY;
        this.animationDuration = duration;
    }

    /**
     * Overrides the linger timeout read in the constructor.
     */
    public void configureLinger(boolean visible, int lingerTimeout) {
        this.visible = visible;
        this.lingerTimeout = lingerTimeout;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
