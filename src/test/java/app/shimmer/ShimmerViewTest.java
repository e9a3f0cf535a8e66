package app.shimmer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import harness.Reflect;

/** The keyboard's shimmer: a bright band sweeps across the view while the animation plays. */
@RunWith(RobolectricTestRunner.class)
public class ShimmerViewTest {

    static class Target extends GLView implements ShimmerTarget {
        Target() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void setStartListener(ShimmerHelper.OnStartListener listener) {
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public void setShimmerEnabled(boolean enabled) {
        }
    }

    /** Halfway through the animation the gradient has moved from above the view onto it. */
    @Test
    public void bandMovesOntoTheViewAsTheAnimationPlays() {
        // Frames come as the clock moves, as on a phone, not all at once at the first idle.
        ShadowChoreographer.setPaused(true);
        Target view = new Target();
        view.layout(0, 0, 200, 100);
        ShimmerView<Target> shimmer = new ShimmerView<>(view, null);
        shimmer.setShimmerEnabled(true);
        shimmer.startAnimation(750L, 0, 0x00ffffff, 0x78ffffff, 0L);
        // Halfway through: the clock moves a frame (16 ms) at a time.
        for (int ms = 0; ms < 375; ms += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shimmer.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        Matrix shift = new Matrix();
        ((Paint) Reflect.declaredField(shimmer, "shimmerPaint")).getShader().getLocalMatrix(shift);
        float[] values = new float[9];
        shift.getValues(values);
        // The gradient ends at the view's top-left corner before it moves, and 400 px (twice its
        // size) past it once the animation ends.
        assertTrue("shift " + values[Matrix.MTRANS_X], values[Matrix.MTRANS_X] > 0 && values[Matrix.MTRANS_X] < 400);
    }
}
