/*
 * Static entry point forwarding each call to one shared DefaultInterpolatorApplier created at
 * class load.
 */
package animation;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public final class ViewInterpolator {

    private static final InterpolatorApplier delegate = new DefaultInterpolatorApplier();

    public static void applyInterpolator(GLView view) {
        delegate.applyInterpolator(view);
    }
}
