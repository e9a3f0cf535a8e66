package app.gl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.gl2.EglHelper;

import javax.microedition.khronos.opengles.GL;

/**
 * The surface a GL view tree is shown on. It keeps the EGL settings (client version, config) in
 * an EglHelper and the GL wrapper hook; its frames are drawn by its Renderer. Without a GL context
 * (no EGL, as under Robolectric) a frame is drawn onto a Canvas: the surface's own while it
 * exists, else the one the view is drawn with.
 */
public class GLBaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Wraps the GL interface once a GL context exists. */
    public interface GLWrapper {
        GL wrap(GL gl);
    }

    /** Draws the frames of the surface. */
    public interface Renderer {
        void onDrawFrame(Canvas canvas);
    }

    private final EglHelper eglHelper = new EglHelper(2, 0);
    private GLWrapper glWrapper;
    private Renderer renderer;
    private boolean hasSurface;
    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            drawSurfaceFrame();
        }
    };

    public GLBaseSurfaceView(Context context) {
        this(context, null);
    }

    public GLBaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    public void setEGLContextClientVersion(int version) {
        eglHelper.setContextClientVersion(version);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
                                    int stencilSize) {
        eglHelper.setConfigSpec(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
    }

    public void setGLWrapper(GLWrapper glWrapper) {
        this.glWrapper = glWrapper;
    }

    public GLWrapper getGLWrapper() {
        return glWrapper;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Asks for a new frame, drawn on the main thread. */
    public void requestRender() {
        removeCallbacks(drawFrame);
        post(drawFrame);
        invalidate();
    }

    private void drawSurfaceFrame() {
        if (!hasSurface || renderer == null) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas;
        try {
            canvas = holder.lockCanvas();
        } catch (RuntimeException e) {
            return;
        }
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            renderer.onDrawFrame(canvas);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null && !hasSurface) {
            renderer.onDrawFrame(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        requestRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        removeCallbacks(drawFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(drawFrame);
        super.onDetachedFromWindow();
    }
}
