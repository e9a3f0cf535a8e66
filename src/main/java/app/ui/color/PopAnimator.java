/*
 * Plays a full-screen pop effect: show() inflates an overlay, displays it through a ToastDialog
 * and starts the icons, and dismiss() tears it down. Ten decorative icons are placed from
 * per-index parameter tables and float upward with a sine swing and a late fade. After the first
 * layout pass, each share icon in the overlay is hidden and replaced by a larger image that rises
 * by the keyboard's height; when that rise ends, the image plays a one-shot frame animation and
 * the finish listener is called. The container and dialog fields are the shared state, and
 * clearing container in dismiss() stops pending callbacks from acting.
 */
package app.ui.color;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import app.share.ShareImageHelper;
import app.util2.DisplayUtils;
import app.util2.SizeParser;
import prefs.UserPreference;
import util.Logger;
import util.ThreadUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class PopAnimator {
    /**
     * Per-icon swing direction for indices 0 to 9, filled in the static block; like the other
     * ten-entry tables, it is read with the pop icon index.
     */
    private static final boolean[] CLOCKWISE;
    public static final String TAG = PopAnimator.class.getSimpleName();
    /**
     * Not used as delays: each entry is subtracted from 1500 ms to give that icon's animation
     * length, so an entry of 200 gives 1300 ms.
     */
    private static final int[] START_OFFSETS = {
            200,
            600,
            0,
            600,
            0,
            0,
            200,
            200,
            0,
            0
    };
    /**
     * Starting alpha per icon; the fade runs from this value down to 0.
     */
    private static final float[] ALPHAS = {
            1,
            0.5f,
            0.5f,
            1,
            0.5f,
            1,
            1,
            1,
            1,
            0.5f
    };
    /**
     * Swing start phases; addPopIcon multiplies them by PI, while the share-icon overlays pass the
     * raw value as radians.
     */
    private static final float[] PHASES = {
            0.5f,
            0,
            0.4f,
            0.6f,
            0.3f,
            0.55f,
            0.77f,
            0.1f,
            0.2f,
            0
    };
    /**
     * Horizontal swing amplitude in pixels, used as the end value of the translationX animator.
     */
    private static final int[] SWING_SHIFTS = {
            100,
            200,
            180,
            90,
            110,
            150,
            140,
            70,
            220,
            120
    };
    /**
     * Fractions of the real screen height used as the top margin before the icon rises by 80
     * percent of that height.
     */
    private static final float[] Y_FACTORS = {
            1,
            1,
            0.8f,
            0.9f,
            1,
            0.81f,
            1.1f,
            0.9f,
            0.95f,
            0.95f
    };
    /**
     * Fractions of the real screen width used as the left margin; index 0 on a 1080-pixel-wide
     * screen gives -108.
     */
    private static final float[] X_FACTORS = {
            -0.1f,
            0.2f,
            0.5f,
            0.15f,
            0.5f,
            0.2f,
            0.9f,
            0.6f,
            0.7f,
            0.9f
    };
    /**
     * Picks an entry of ICON_SIZES for each pop icon.
     */
    private static final int[] ICON_SIZE_INDEX = {
            2,
            1,
            1,
            2,
            2,
            0,
            1,
            2,
            1,
            0
    };
    /**
     * Icon edge lengths in dp; entry 2 is also the minimum size of the share-icon overlays.
     */
    private static final int[] ICON_SIZES = {
            35,
            56,
            76,
    };

    static {
        CLOCKWISE = new boolean[]{
                true,
                false,
                true,
                true,
                false,
                true,
                false,
                false,
                true,
                false
        };
    }

    private Context context;
    /**
     * Null before show() and after dismiss(); the pre-draw listener and the end-of-rise callbacks
     * check it so they stop acting once the effect is dismissed.
     */
    private ViewGroup container;
    /**
     * Called from each share icon's end-of-rise callback, so at most once per share icon and never
     * when there are none.
     */
    private OnFinishListener listener;
    private ToastDialog dialog;

    public PopAnimator(Context context, OnFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs alpha, scaleX and scaleY from 0 to 1 together over 200 ms with linear timing; the set
     * comes back already started so the caller can cancel it or listen to it.
     */
    public static AnimatorSet startFadeScaleIn(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(createAlphaAnimator(v, 200, 0, 0, 1));
        animatorSet.play(createPropertyAnimator(v, 200, "scaleX", 0, 1));
        animatorSet.play(createPropertyAnimator(v, 200, "scaleY", 0, 1));
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Linear alpha animation; startOffset becomes the start delay in ms.
     */
    public static Animator createAlphaAnimator(View v, int duration, int startOffset, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setStartDelay(startOffset);
        return animator;
    }

    public static Animator createPropertyAnimator(View v, int duration, String property, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Adds the share icons to the icon container and then the ten pop icons right away; the
     * share-icon overlays wait for a pre-draw pass because they need the icons' laid-out left
     * edges and measured sizes.
     */
    private void setupIcons() {
        LinearLayout iconContainer = (LinearLayout) container.findViewById(R.id.icon_container);
        final List<Integer> res = ShareImageHelper.addShareIcons(iconContainer, context,
                null, false);
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (container == null) {
                    return false;
                }
                // Removed first so the overlays are built only once; returning false below also
                // cancels this draw pass.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                boolean isShowNumberRow = UserPreference.getBoolean(context,
                        "key_number_row_enabled", false);
                boolean isDynamicKeyboard = UserPreference.getBoolean(App.requireInstance(),
                        "key_keyboard_dynamic", false);
                // The height asks for the number-row size when either the number row or the
                // dynamic keyboard preference is on, and it sets how far each overlay rises.
                final int keyboardHeight = KeyboardSizeManager.getHeightWithPadding(context,
                        isShowNumberRow || isDynamicKeyboard);
                int imgSize = DisplayUtils.dpToPx(context, ICON_SIZES[2]);
                for (int i = 0; i < res.size(); i++) {
                    View iconView = container.findViewById(res.get(i));
                    iconView.setVisibility(View.GONE);
                    int iconCBottomPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.apply_preview_share_container_bottom_padding);
                    int iconLeft = iconView.getLeft();
                    int iconBottom = DisplayUtils.getRealHeight() - iconCBottomPadding - iconView.getMeasuredHeight();
                    // The overlay is 1.2 times the icon width but never below 76 dp: a 48 px icon
                    // at density 2 gives 57 px, which is raised to 152.
                    int width = (int) (1.2 * iconView.getMeasuredWidth());
                    if (width <= imgSize) {
                        width = imgSize;
                    }
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, width);
                    // These margins centre the overlay on the icon: with width 152 and a 48 px
                    // icon, the left margin is the icon's left edge minus 52.
                    flp.leftMargin = iconLeft - (width - iconView.getMeasuredWidth()) / 2;
                    flp.topMargin = iconBottom - (width - iconView.getMeasuredHeight()) / 2;
                    flp.gravity = Gravity.BOTTOM;
                    final ImageView img = new ImageView(context);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    img.setImageResource(R.drawable.pop_anima_1);
                    container.addView(img, flp);
                    AnimatorSet set = new AnimatorSet();
                    // The direction alternates with the share-icon index, and PHASES[i] is used
                    // unscaled, unlike for the pop icons.
                    set.play(createSwingAnimator(img, 100, 1100, i % 2 == 0, PHASES[i]));
                    // Rises from 0 to minus the sum of the keyboard height and the edit-area
                    // height.
                    set.play(createRiseAnimator(img, 0, -keyboardHeight - context.getResources().getDimensionPixelSize(R.dimen.apply_preview_edit_height), 1100));
                    AnimationEndListener listener = new AnimationEndListener(img);
                    // Only these sets carry the end listener, which swaps in the frame animation
                    // and notifies the finish listener.
                    set.addListener(listener);
                    // The set duration forces both child animators to 1100 ms.
                    set.setDuration(1100);
                    set.start();
                }
                return false;
            }
        });

        for (int i = 0; i < 10; i++) {
            addPopIcon(i, container);
        }
    }

    /**
     * True when there is no context, or the context is an Activity that is finishing or destroyed;
     * isDestroyed is checked only on API 17 and above, where it exists.
     */
    private boolean isInvalid() {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return true;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                ((Activity) context).isDestroyed()) {
            return true;
        }

        return false;
    }

    /**
     * Sizes and places the icon from the tables, then runs swing, rise and fade together over 1500
     * ms minus its offset. For index 0 that means 76 dp, 1300 ms, a 100 px swing, a rise of 80
     * percent of the screen height, and a fade from alpha 1 that starts at 780 ms and lasts 520
     * ms.
     */
    private void addPopIcon(final int index, ViewGroup container) {
        int height = DisplayUtils.realHeight;
        int width = DisplayUtils.realWidth;
        ImageView img = new ImageView(context, null);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setImageResource(R.drawable.pop_anima_1);
        img.setAlpha(ALPHAS[index]);
        int imgSize = DisplayUtils.dpToPx(context, ICON_SIZES[ICON_SIZE_INDEX[index]]);
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(imgSize, imgSize);
        lp.setMargins((int) (width * X_FACTORS[index]), (int) (height * Y_FACTORS[index]), 0, 0);
        container.addView(img, lp);
        AnimatorSet set = new AnimatorSet();
        int duration = 1500 - START_OFFSETS[index];
        set.play(createSwingAnimator(img, SWING_SHIFTS[index], duration, CLOCKWISE[index], PHASES[index] * Math.PI));
        // Integer math: a height of 1920 gives -1536.
        set.play(createRiseAnimator(img, 0, -height * 8 / 10, duration));
        set.play(createAlphaAnimator(img, (int) (duration * 0.4f), (int) (
                duration * 0.6f), ALPHAS[index], 0));
        set.start();
    }

    /**
     * Animates translationX from 0 to shift, but the swing interpolator returns values from -1 to
     * 1, so the view moves between -shift and +shift.
     */
    private Animator createSwingAnimator(View v, int shift, int duration, boolean clockwise, double startPhase) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", 0, shift);
        animator.setInterpolator(new SwingInterpolator(1, startPhase, clockwise));
        animator.setDuration(duration);
        return animator;
    }

    private Animator createRiseAnimator(View v, int from, int to, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Does nothing once the context is gone. Otherwise it dismisses the dialog if there is one, or
     * else removes the container from the WindowManager and logs any exception; both fields are
     * then cleared so later callbacks treat the effect as ended.
     */
    public void dismiss() {
        if (isInvalid()) {
            return;
        }

        if (dialog != null || container != null) {
            if (dialog != null) {
                dialog.dismiss();
            } else if (container != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    try {
                        wm.removeView(container);
                    } catch (Exception e) {
                        Logger.errorTag(TAG, "Remove View Exception:" + e.getMessage());
                    }
                }
            }
            container = null;
            dialog = null;
        }
    }

    /**
     * Inflates the overlay without a parent, disables it, shows it through a ToastDialog and only
     * then adds the icons; SizeParser.enableAnimatorDurationScale() is called before any animator
     * here starts.
     */
    public void show() {
        if (isInvalid()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        container = (ViewGroup) inflater.inflate(R.layout.dialog_popanima, null);
        container.setEnabled(false);
        dialog = new ToastDialog(context, container);
        dialog.show();
        SizeParser.enableAnimatorDurationScale();
        setupIcons();
    }

    /**
     * Notified when a share-icon rise ends and its frame animation starts.
     */
    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Sine-shaped horizontal swing; the phase is shifted by PI for the opposite direction.
     */
    private class SwingInterpolator implements Interpolator {

        double phase;
        double frequency;

        /**
         * The output is sin(phase + frequency * t) for t from 0 to 1; because frequency is 2 PI
         * minus the start phase, the argument ends at 2 PI or 3 PI, so the output always ends at
         * 0. Pop icon 0 has a start phase of 0.5 PI and swings clockwise, so it begins at sin(1.5
         * PI) = -1, which is -100 px, and swings back to 0.
         */
        public SwingInterpolator(int factor, double phase, boolean clockwise) {
            this.frequency = 2 * factor * Math.PI - phase;
            this.phase = phase + (clockwise ? Math.PI : 0);
        }

        public float getInterpolation(float input) {
            return (float) Math.sin(phase + frequency * input);
        }

    }

    private class AnimationEndListener implements Animator.AnimatorListener {

        /**
         * Held softly; if the image has been collected, the end callback does nothing.
         */
        SoftReference<ImageView> imageRef;

        public AnimationEndListener(ImageView img) {
            imageRef = new SoftReference<ImageView>(img);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        /**
         * Runs the swap on the main thread and skips it once dismiss() has cleared container; the
         * drawable resource must inflate to an AnimationDrawable for the cast to hold.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            final ImageView image = imageRef.get();
            if (image == null) {
                return;
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (container == null) {
                        return;
                    }
                    AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.pop_animation);
                    image.setImageDrawable(animationDrawable);
                    // One-shot, so the frames play once and stop on the last one.
                    animationDrawable.setOneShot(true);
                    animationDrawable.start();
                    listener.onFinished();
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
