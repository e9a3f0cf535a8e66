/*
 * Shows and hides floating previews above pressed keys on a GL keyboard view, keeping one reusable
 * KeyPreviewView per Key in a map. showPreview converts the key's release position into
 * coordinates relative to the keyboard view. It attaches the view if it has no parent, lays it out
 * over the key clamped to the keyboard width, and then displays it either at once or through a
 * show/hide animator pair stored in the view's tag. A key enters the map only when displayPreview
 * takes its non-animated path, which the animated path reaches from the show animator's start
 * callback. dismissPreview hides views but leaves them in the map; release clears the map and
 * resets the PreviewSizes flags.
 */
package keypreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.utils.LatinUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.AssetsPreviewTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import com.baidu.simeji.theme.ZipPreviewTheme;
import app.ime.AppState;
import app.util2.DisplayUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 按键预览管理器。
 * 封装预览视图的创建、布局、显示/隐藏与动画管理。
 */
public final class KeyPreviewManager {
    private final KeyPreviewStyle style;
    /**
     * One preview view per key; entries are added only by displayPreview and removed only by
     * release, so dismissed keys stay mapped with a GONE view.
     */
    private final HashMap<Key, KeyPreviewView> previewViews = new HashMap<>();
    /**
     * Extra vertical offset in pixels read from resources, added to the relative Y in showPreview.
     */
    private int mPreviewMarginTopPx;
    /**
     * Horizontal nudge in pixels that layoutPreview applies to keys near the left or right screen
     * edge.
     */
    private int mPreviewOffsetX;
    /**
     * Scratch array that first receives the keyboard view's window location and is then
     * overwritten with the release position relative to that view.
     */
    private int[] mPreviewViewPos = new int[2];

    public KeyPreviewManager(KeyPreviewStyle style) {
        this.style = style;
        Context context = AppState.getContext();
        mPreviewMarginTopPx = (int) context.getResources().getDimension(
                R.dimen.key_preview_margin_top);
        mPreviewOffsetX = (int) context.getResources().getDimension(
                R.dimen.key_preview_offset_x);
    }

    /**
     * Keeps the preview from going above the minimum Y that KeyboardViewUtils reports, when it has
     * one; e.g. screenY -20 with a minimum of 0 becomes 0.
     */
    private int adjustForKeyboardHeight(int screenY) {
        return KeyboardViewUtils.hasMinPreviewY() ? Math.max(screenY, KeyboardViewUtils.getMinPreviewY()) : screenY;
    }

    /**
     * True once the key's view has been put in the map, which dismissPreview does not undo.
     */
    public boolean isShowing(Key key) {
        return previewViews.containsKey(key);
    }

    public void showPreview(final Key key, ThemeConfig config, KeyDrawParams params,
            int keyboardWidth, int[] keyReleasePos, GLViewGroup keyboardView, boolean useAnimation) {
        // A key already in the map is redisplayed without new layout, so it keeps its earlier
        // position and binding.
        if (isShowing(key)) {
            KeyPreviewView view = getOrCreateView(key, keyboardView);
            displayPreview(key, view, config, useAnimation);
        } else {
            // Turns the window coordinates in keyReleasePos into coordinates relative to the
            // keyboard view: a release at (300, 900) with the view at (0, 700) and a margin of 10
            // gives (300, 210).
            keyboardView.getLocationInWindow(mPreviewViewPos);
            mPreviewViewPos[0] = keyReleasePos[0] - mPreviewViewPos[0];
            mPreviewViewPos[1] = keyReleasePos[1] - mPreviewViewPos[1] + mPreviewMarginTopPx;

            KeyPreviewView previewView = getOrCreateView(key, keyboardView);

            // New views are attached once, with zero-size params that bindKey and placeViewAt
            // replace during layout.
            if (previewView.getParent() == null) {
                keyboardView.addView(previewView, LatinUtils.newLayoutParams(keyboardView, 0, 0));
            }

            layoutPreview(key, previewView, config, params, keyboardWidth, mPreviewViewPos);
            displayPreview(key, previewView, config, useAnimation);
        }
    }

    private void layoutPreview(final Key key, final KeyPreviewView previewView,
            ThemeConfig config, KeyDrawParams params, int keyboardWidth, int[] originCoords) {
        // bindKey sets the view's layout params for text keys, so the width and height must be
        // read after it.
        previewView.bindKey(key, config, params);
        final GLViewGroup.LayoutParams lp = previewView.getLayoutParams();
        final int keyDrawWidth = key.getDrawWidth();
        final int previewWidth = lp.width;
        final int previewHeight = lp.height;

        // 背景状态索引：0 = 居中，1 = 左边缘，2 = 右边缘
        int edgeFlags = 0;
        // Centers the preview over the key: a key at x 100 that is 60 wide, with a 90-wide
        // preview, gives 100 - 15 + originX = 85 + originX.
        int posX = key.getDrawX() - (previewWidth - keyDrawWidth) / 2 + originCoords[0];
        // Clamping to the keyboard's bounds also selects the left or right edge background state.
        if (posX < 0) {
            posX = 0;
            edgeFlags = 1;
        } else if (posX > keyboardWidth - previewWidth) {
            posX = keyboardWidth - previewWidth;
            edgeFlags = 2;
        }

        previewView.setBackgroundState(key.getMoreKeys() != null, edgeFlags);

        // Puts the preview's bottom at the key's top, shifted by the style offset and the origin
        // Y.
        int posY = key.getY() - previewHeight + style.offsetY + originCoords[1];
        posY = adjustForKeyboardHeight(posY);

        int keyX = key.getX();
        int keyWidth = key.getWidth();
        // Keys within one key width of the screen's left or right edge are shifted inward by
        // mPreviewOffsetX; this shift runs after the clamp above.
        if (keyX < keyWidth) {
            posX += mPreviewOffsetX;
        } else if ((DisplayUtils.realWidth - keyX - keyWidth) < keyWidth) {
            posX -= mPreviewOffsetX;
        }
        LatinUtils.placeViewAt(previewView, posX, posY, previewWidth, previewHeight);

        // Pivot at the bottom center, so scale animations grow out of the key.
        previewView.setPivotX(previewWidth / 2.0f);
        previewView.setPivotY((float) previewHeight);
    }

    /**
     * Returns the mapped view or a new unattached one; a new view is not added to the map here.
     */
    public KeyPreviewView getOrCreateView(final Key key, GLViewGroup parent) {
        KeyPreviewView view = previewViews.get(key);
        if (view != null) {
            return view;
        } else {
            Context context = parent.getContext();
            return new KeyPreviewView(context, null);
        }
    }

    private void displayPreview(final Key key, final KeyPreviewView view,
            ThemeConfig config, boolean useAnimation) {
        // Animation is used only when requested, on API 21 or later, and for zip or asset preview
        // themes; every other case shows the view at once.
        if (useAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (config instanceof ZipCustomTheme || config instanceof ZipPreviewTheme
                || config instanceof AssetsPreviewTheme)) {
            // Stops any show or hide animation still running from an earlier press before the pair
            // is replaced.
            PreviewAnimations animations = (PreviewAnimations) view.getTag();
            if (animations != null) {
                animations.cancelAll();
            }
            // A fresh pair is built for each display, because the style hands out clones of the
            // theme animators.
            Animator showAnimator = createShowAnimator(key, view, config);
            Animator animator = createHideAnimator(key, view, config);
            animations = new PreviewAnimations(showAnimator, animator);
            view.setTag(animations);
            // The show animator's start callback calls back into this method with animation off,
            // which makes the view visible and registers it in the map.
            animations.startShow();
        } else {
            view.setVisibility(View.VISIBLE);
            previewViews.put(key, view);
        }
    }

    /**
     * Uses the theme's first preview animator, through getDismissAnimator, if one exists.
     * Otherwise it builds a set that fades in, slides up from 80 px and scales from 0.98 to 1; the
     * set's 80 ms duration overrides the fade's own 40 ms.
     */
    public Animator createShowAnimator(final Key key, final KeyPreviewView view,
            final ThemeConfig config) {
        final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                displayPreviewFrom(KeyPreviewManager.this, key, view, config, false);
            }
        };
        Animator animator = style.getDismissAnimator(config);
        if (animator != null) {
            animator.setTarget(view);
            animator.addListener(listener);
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            anim.setDuration(40);
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", 80.0f, 0.0f);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.98f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.98f, 1.0f);
            animatorSet.setDuration(80);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(anim).with(translateAnim).with(scaleXAnim).with(scaleYAnim);
            animatorSet.setTarget(view);
            animatorSet.addListener(listener);
            animator = animatorSet;
        }
        return animator;
    }

    /**
     * Uses the theme's second preview animator if present, otherwise an 80 ms accelerating
     * fade-out; in either case, its end hides the view through dismissPreview without animation.
     */
    private Animator createHideAnimator(final Key key, final KeyPreviewView view,
            ThemeConfig config) {
        final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissPreview(key, false);
            }
        };
        Animator animator = style.getShowAnimator(config);
        if (animator != null) {
            animator.setTarget(view);
            animator.addListener(listener);
        } else {
            Animator viewAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            AnimatorSet anim = new AnimatorSet();
            anim.setDuration(80);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.play(viewAnim);
            anim.setTarget(view);
            anim.addListener(listener);
            animator = anim;
        }
        return animator;
    }

    /**
     * With animation and a stored pair, the hide animator runs, or waits for a show animator that
     * is still running; otherwise the view goes GONE at once. Null or unmapped keys are ignored.
     */
    public void dismissPreview(final Key key, boolean withAnimation) {
        if (key == null) {
            return;
        }
        KeyPreviewView previewView = previewViews.get(key);
        if (previewView == null) {
            return;
        }
        Object tag = previewView.getTag();
        if (withAnimation && tag instanceof PreviewAnimations) {
            ((PreviewAnimations) tag).startHide();
        } else {
            if (tag instanceof Animator) {
                ((Animator) tag).cancel();
            }
            previewView.setVisibility(View.GONE);
        }
    }

    /** Shows again the preview a key already has (placed by showPreview); other keys are ignored. */
    public void showKeyPreview(final Key key, boolean withAnimation) {
        final KeyPreviewView view = previewViews.get(key);
        if (view != null) {
            displayPreview(key, view, ThemeManager.getInstance().getCurrentTheme(), withAnimation);
        }
    }

    public void dismissAll() {
        // Iterates a copy of the key set so that dismissal cannot disturb the iteration.
        HashSet<Key> keys = new HashSet<Key>(previewViews.keySet());
        Iterator<Key> iterator = keys.iterator();
        while (iterator.hasNext()) {
            dismissPreview(iterator.next(), false);
        }
    }

    /**
     * Hides every preview before the map is cleared; the views are not removed from their parent
     * here.
     */
    public void release() {
        dismissAll();
        previewViews.clear();
        PreviewSizes.resetSizeCache();
    }

    // --- 内部类 ---

    private static class PreviewAnimations extends AnimatorListenerAdapter {
        /**
         * Show and hide animators for one preview view, stored together as that view's tag.
         */
        private final Animator showAnimator;
        private final Animator hideAnimator;

        public PreviewAnimations(Animator showAnimator, Animator hideAnimator) {
            this.showAnimator = showAnimator;
            this.hideAnimator = hideAnimator;
        }

        /**
         * If the show animator is still running, this object becomes its listener so that
         * onAnimationEnd starts the hide afterwards; otherwise the hide starts now.
         */
        public void startHide() {
            if (showAnimator.isRunning()) {
                showAnimator.addListener(this);
            } else {
                hideAnimator.start();
            }
        }

        public void startShow() {
            showAnimator.start();
        }

        public void cancelAll() {
            if (this.showAnimator != null && this.showAnimator.isRunning()) {
                this.showAnimator.cancel();
            }
            if (this.hideAnimator != null && this.hideAnimator.isRunning()) {
                this.hideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Reached only after startHide has registered this object on a running show animator.
            hideAnimator.start();
        }
    }

    /**
     * Static bridge that lets the show animator's listener reach the private displayPreview.
     */
    static void displayPreviewFrom(KeyPreviewManager manager, Key key,
            KeyPreviewView view, ThemeConfig config, boolean animate) {
        manager.displayPreview(key, view, config, animate);
    }
}
