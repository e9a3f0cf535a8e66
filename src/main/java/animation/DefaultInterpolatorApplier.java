/*
 * Sets the default ValueAnimator interpolator on a view's animator, creating that interpolator
 * lazily on first use and reusing it afterwards.
 */
package animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

class DefaultInterpolatorApplier implements InterpolatorApplier {

    private TimeInterpolator interpolator;

    @Override
    public void applyInterpolator(GLView view) {
        if (interpolator == null) {
            interpolator = new ValueAnimator().getInterpolator();
        }
        view.animate().setInterpolator(interpolator);
    }
}
