/*
 * Draws a shimmer over a GLView by blending a half-size snapshot of the view with ShimmerHelper's
 * moving gradient. startAnimation replaces any earlier animator, sets the colors and starts the
 * helper. It then starts the animator at once if a snapshot exists, or after the view builds one.
 * onAnimationStart turns the snapshot into a BitmapShader. draw reads the animator's fraction each
 * frame to place the gradient and paints the blend, doing nothing before both shaders exist or
 * after release. release cancels the animator and drops the snapshot until the next
 * startAnimation.
 */
package app.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import app.util2.FeatureFlags;

public class ShimmerView<V extends GLView & ShimmerTarget>
        implements ShimmerTarget {
    private final Paint shimmerPaint = new Paint();
    private final Paint drawPaint = new Paint();
    private final ShimmerHelper helper;
    private V view;
    private Bitmap cachedBitmap;
    private BitmapShader bitmapShader;
    private boolean released;
    private ShimmerAnimator animator;
    private AnimatorListenerAdapter listener;

    public ShimmerView(V view, AnimatorListenerAdapter listener) {
        this.view = view;
        this.listener = listener;

        this.helper = new ShimmerHelper(view, shimmerPaint, null);
    }

    private void buildCachedBitmap(final Task task) {
        view.buildDrawingBitmap(new GLView.OnBuildBitmapCacheListener() {
            @Override
            public void onBuildBitmap(Bitmap bitmap) {
                // A null result keeps any earlier snapshot.
                if (bitmap == null) {
                    return;
                }

                // Recycles the old snapshot before it is replaced.
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }

                // Keep a half-size copy of the drawing cache.
                cachedBitmap = Bitmap.createScaledBitmap(bitmap,
                        bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                // Only the scaled copy is kept, so the source bitmap is recycled; a 1080x300 cache
                // becomes 540x150.
                bitmap.recycle();
            }

            @Override
            public void onBuildBitmapStart() {

            }

            @Override
            public Bitmap.Config getPreferredConfig() {
                // RGB_565 uses two bytes per pixel and has no alpha channel.
                return Bitmap.Config.RGB_565;
            }

            @Override
            public void onBuildBitmapEnd() {
                // The task runs later through FeatureFlags.post rather than inside this callback.
                FeatureFlags.post(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            }
        });
    }

    @Override
    public void setStartListener(ShimmerHelper.OnStartListener listener) {
        helper.setListener(listener);
    }

    @Override
    public boolean isRunning() {
        return helper.isRunning();
    }

    public void draw(Canvas canvas) {
        if (released) {
            return;
        }

        if (cachedBitmap != null) {
            // The matrix is updated first so this frame uses the current gradient shift: the
            // offset runs from 0 to the view's width as the animation plays.
            helper.setGradientOffset(animator.getAnimatedFraction() * view.getWidth());
            helper.updateShaderMatrix();
            Shader shader = shimmerPaint.getShader();
            // The shader is null when shimmer is disabled, and bitmapShader is null until
            // onAnimationStart; either way nothing is painted.
            if (shader == null || bitmapShader == null) {
                return;
            }
            // A new ComposeShader is built every frame; OVERLAY blends the gradient onto the
            // snapshot.
            ComposeShader composeShader = new ComposeShader(bitmapShader, shader,
                    PorterDuff.Mode.OVERLAY);
            drawPaint.setShader(composeShader);
            canvas.drawPaint(drawPaint);
        }
    }

    public void start() {
        helper.start();
    }

    public void startAnimation(long duration, int repeate, int startColor, int endColor,
                               long startDelay) {
        // Cancels the earlier animator so that only one drives draw.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        animator = new ShimmerAnimator();
        animator.setDuration(duration);
        animator.setRepeatCount(repeate);
        animator.setStartDelay(startDelay);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (cachedBitmap != null) {
                    // The snapshot shader is created when the animation starts; if the snapshot is
                    // still missing at that point, draw skips painting.
                    bitmapShader = new BitmapShader(cachedBitmap,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }

                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }
        });

        helper.setStartColor(startColor);
        helper.setEndColor(endColor);
        helper.start();

        // Cleared here so draw works again after release.
        released = false;
        if (animator.isRunning()) {
            return;
        }

        if (cachedBitmap == null) {
            // The task reads the animator field when it runs, so a later startAnimation's animator
            // is the one started; the null check covers a release that happens before the snapshot
            // is ready.
            buildCachedBitmap(new Task() {
                @Override
                public void execute() {
                    if (animator != null) {
                        animator.start(view);
                    }
                }
            });
        } else {
            animator.start(view);
        }
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
        }

        animator = null;

        // Without a snapshot, the next startAnimation builds a new one before starting.
        cachedBitmap = null;
        bitmapShader = null;

        released = true;
    }

    @Override
    public void setShimmerEnabled(boolean enabled) {
        // When disabled, updateShaderMatrix clears the gradient shader, so draw paints nothing.
        helper.setEnabled(enabled);
    }

    private interface Task {
        void execute();
    }
}
