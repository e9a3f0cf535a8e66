/*
 * Wraps one ValueAnimator running from 0 to 1, set up through the setters before start. start
 * attaches an update listener that invalidates the given view on each frame, and the drawing code
 * can read getAnimatedFraction for how far the sweep has gone.
 */
package app.shimmer;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

/**
 * Drives a shimmer: for its duration (repeated, after a delay) it redraws the shimmering view on
 * every frame, so the view's gradient is drawn anew.
 */
class ShimmerAnimator {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private Animator.AnimatorListener listener;

    void setDuration(long duration) {
        animator.setDuration(duration);
    }

    void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    /**
     * Keeps at most one lifecycle listener: the previous one is detached before the new one is
     * added, and passing null only removes the old one.
     */
    void setListener(Animator.AnimatorListener listener) {
        if (this.listener != null) {
            animator.removeListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            animator.addListener(listener);
        }
    }

    /**
     * isStarted is also true during the start delay, so a delayed shimmer counts as running before
     * its first frame.
     */
    boolean isRunning() {
        return animator.isStarted();
    }

    float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    /**
     * Old update listeners are cleared first, so restarting with another view stops redrawing the
     * previous one.
     */
    void start(final GLView view) {
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.invalidate();
            }
        });
        animator.start();
    }

    void cancel() {
        animator.cancel();
    }
}
