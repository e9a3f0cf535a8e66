/*
 * Manages a GameSurface helper that is started on a background thread and then drawn and resized
 * during the container's prepare steps. loadAsync and release share glHelper, loading and
 * pendingRelease under this object's lock. release clears glHelper at once. If a load is running,
 * the load thread destroys the helper when it ends; otherwise release schedules the destroy
 * itself. onPrepare projects the origin through the current MVP matrix to set a vertical touch
 * offset, then resizes the helper to the size given by setViewSize.
 */
package render2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.scene.GameSurface;
import app.scene3d.TextureLoader;
import app.scene3d.ViewContainer;
import app.touch.TouchState;
import gl.GLUtils2;
import e4.MatrixUtils;
import layers.LayerManager;
import layers2.AnimationLayer;
import widget.WidgetApp;

public class GlOverlayRenderer extends ViewContainer {

    /**
     * Set only by setViewSize; onPrepare uses it for the centre translation and for onResize.
     */
    private int viewWidth, viewHeight;

    // Extra offset added to the computed vertical touch offset
    private float offsetY;

    private AnimationLayer host;

    /**
     * Volatile so that resume, pause, prepare and onPrepare, which read it without the lock, see
     * the null written by release.
     */
    private volatile GameSurface glHelper = new GameSurface();

    /**
     * Written by release and read by the load thread when it finishes.
     */
    private boolean pendingRelease = false;

    // Set while the background load is using glHelper; guarded by this
    private boolean loading = false;

    /**
     * The origin in homogeneous coordinates, with w set to 1.
     */
    private final float[] origin = { 0f, 0f, 0f, 1f };

    /**
     * Receives multiplyMV's output; index 1 divided by index 3 gives the projected y in normalized
     * device coordinates.
     */
    private float[] transformedPoint = { 0, 0, 0, 1 };

    /**
     * glGetIntegerv fills this with x, y, width and height, so index 3 is the viewport height.
     */
    private int[] viewport = new int[4];

    public GlOverlayRenderer(AnimationLayer host, Context context) {
        this.host = host;

        initWithContext(context);
    }

    private void initWithContext(Context context) {
        loadAsync(context);
    }

    public void loadAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GameSurface helper;
                // If release already ran, the helper is null and the thread exits without starting
                // anything.
                synchronized (GlOverlayRenderer.this) {
                    helper = glHelper;
                    if (context == null || helper == null) {
                        return;
                    }
                    loading = true;
                }

                helper.setRenderMode(1);

                // Starts the helper on this background thread, using the theme directory and
                // assets flag from the host's settings.
                helper.start(context, host.getHost().getSettings().getThemeDir(), host.getHost().getSettings().isFromAssets());

                LayerManager layerManager = host.getHost().getHost();

                try {
                    if (helper.isRunning()) {
                        if (!helper.getScene().getRootLayer().isReady()) {
                            layerManager.markDirty();
                        }

                        if (helper.getScene().getEngine().isAutoSleep()) {
                            host.getHost().onStop();
                        }

                        layerManager.markDirty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean releaseNow;
                // Clearing loading and reading pendingRelease in one locked block means a release
                // during the load is seen here, and a later release sees loading false and
                // destroys the helper itself.
                synchronized (GlOverlayRenderer.this) {
                    loading = false;
                    releaseNow = pendingRelease;
                }

                // A release requested while loading is carried out now
                if (releaseNow) {
                    postDestroy(helper);
                }
            }
        }).start();
    }

    /**
     * The flag is set first so a load still running destroys the helper when it ends. glHelper is
     * cleared at once, making the other methods no-ops.
     */
    public void release() {
        final GameSurface helper;
        final boolean deferred;
        synchronized (this) {
            pendingRelease = true;
            helper = glHelper;
            glHelper = null;
            deferred = loading;
        }

        // When deferred, the load thread owns the destroy, so the helper is not destroyed twice.
        if (helper != null && !deferred) {
            postDestroy(helper);
        }
    }

    private void postDestroy(final GameSurface helper) {
        // Destroy runs 300 ms later through the widget manager's queue.
        WidgetApp.getWidgetManager().postDelayed(new Runnable() {
            @Override
            public void run() {
                helper.destroy();
            }
        }, 300);
    }

    public void resume() {
        if (glHelper != null) {
            glHelper.onResume();
        }
    }

    public void pause() {
        if (glHelper != null) {
            glHelper.onPause();
        }
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void prepare(TextureLoader textureLoader) {
        super.prepare(textureLoader);
        if (glHelper != null && glHelper.isRunning()) {
            // Draws only once the background start has left the helper running.
            glHelper.draw(null);
        }
    }

    @Override
    public void onPrepare() {
        if (glHelper != null) {
            // Project the origin through the current matrix before translating it to the view center
            GLUtils2.saveMatrix();
            Matrix.multiplyMV(transformedPoint, 0, GLUtils2.mvpMatrix, 0, origin, 0);

            // Moves the drawing origin to the view centre, using negative half height for y.
            MatrixUtils.translate(GLUtils2.mvpMatrix, viewWidth / 2f, -viewHeight / 2f, 0f);

            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            // Example: with a viewport height of 800 and a projected y of 0.5, the offset is -400
            // + 0.5 * 400 + offsetY = -200 + offsetY. The halving is integer division, so a height
            // of 801 also gives 400.
            TouchState.setOffsetY(-viewport[3] / 2 + transformedPoint[1] / transformedPoint[3] * (viewport[3] / 2) + offsetY);

            glHelper.onResize(viewWidth, viewHeight, 0);
            // Restoring after onResize keeps the translation from affecting later drawing.
            GLUtils2.restoreMatrix();
        }
    }
}
