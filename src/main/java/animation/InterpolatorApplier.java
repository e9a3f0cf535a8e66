/*
 * Strategy for setting the time interpolator on a GLView's animator.
 */
package animation;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

interface InterpolatorApplier {

    void applyInterpolator(GLView view);
}
