/*
 * Spins a GLView one full turn per duration, optionally repeating without end, and returns the
 * started animator so the caller can cancel it.
 */
package util;

import android.animation.ValueAnimator;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public class RotationAnimator {

    /**
     * 旋转指定的view
     * @param view 要旋转的view
     * @param duration 旋转一圈的时长 单位毫秒
     * @param infinity 是否无限旋转
     * @return 已启动的动画，view为null时返回null
     */
    public static ValueAnimator rotateView(final GLView view, long duration, boolean infinity) {
        if (view == null) return null;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view == null) return;
                // The animated fraction runs from 0 to 1 whatever the 0 to 100 value range, so the
                // angle is the fraction times 360; a fraction of 0.25 gives 90 degrees. The
                // default interpolator eases in and out within each turn.
                float percent = animation.getAnimatedFraction();
                view.setRotation(percent * 360);
            }
        });
        if (infinity) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
