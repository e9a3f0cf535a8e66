/*
 * Starts a fade-in with scale-up on a view and returns the animator so the caller can cancel it.
 */
package util;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewAnimUtil {

    public static ValueAnimator startScaleFadeAnimation(final View view, long duration, boolean repeat) {
        if (view == null) {
            return null;
        }
        // The 0 to 100 range is not used; the listener reads the animated fraction, which runs
        // from 0 to 1.
        ValueAnimator va = ValueAnimator.ofFloat(0, 100.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view == null) {
                    return;
                }
                float percent = animation.getAnimatedFraction();
                view.setAlpha(percent);
                view.setPivotX(view.getWidth() / 2.0f);
                view.setPivotY(0);
                // Scale runs from 0.8 to 1.0 about the top centre and alpha from 0 to 1; at
                // fraction 0.5 both scales are 0.9. Repeating restarts from the beginning.
                view.setScaleX(.8f + .2f * percent);
                view.setScaleY(.8f + .2f * percent);
            }
        });
        if (repeat) {
            va.setRepeatCount(ValueAnimator.INFINITE);
        }
        va.setDuration(duration);
        va.start();
        return va;
    }
}
