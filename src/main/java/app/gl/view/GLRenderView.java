/*
 * Sets up an OpenGL ES 2.0 surface and forwards Android window events into a GL view tree held by
 * a GLViewManager. The constructor picks either a translucent surface with 8-bit colour and alpha
 * channels or an opaque 5-6-5 surface, both with 16-bit depth and 8-bit stencil. It also installs
 * a GL wrapper that initialises GLHelper and reports the GL capabilities to a ready listener.
 * Attach, detach, size, touch and focus callbacks go to the manager's view root, and surface
 * creation and destruction go to an optional SurfaceCallback.
 */
package app.gl.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import util.Logger;
import app2.GLViewManager;
import gpu.GLHelper;

/**
 * OpenGL渲染视图
 */
public class GLRenderView extends GLBaseSurfaceView {

    /**
     * Last touch position seen by any instance. It is static, so several views overwrite each
     * other's values.
     */
    public static float touchX = 0;
    public static float touchY = 0;

    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady = false;

    private GLReadyListener glReadyListener;
    private SurfaceCallback surfaceCallback = null;

    GLViewManager viewHost;

    public GLRenderView(Context context, GLViewManager viewHost, boolean translucent) {
        super(context);
        setEGLContextClientVersion(2);
        if (translucent) {  // 半透明
            setEGLConfigChooser(8, 8, 8, 8, 16, 8);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, 16, 8);
            getHolder().setFormat(PixelFormat.RGB_565);
        }
        this.viewHost = viewHost;

        // 包装GL：初始化GL信息并通知就绪回调
        setGLWrapper(new GLWrapper() {
            @Override
            public GL wrap(GL gl) {
                // glReadyListener is read when the wrapper runs, so a listener must be set before
                // then to be notified. The GL object is returned unwrapped.
                GL10 gl10 = (GL10) gl;
                GLHelper.init(gl10);
                if (glReadyListener != null) {
                    glReadyListener.onGLReady(gl10, GLHelper.getSupportHighp(),
                            GLHelper.getExtensions());
                }
                return gl;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewHost == null)
            return;
        if (viewHost.getContentView() != null) {
            // The root's window token is filled only when a content view exists and no token is
            // set yet. onDetachedFromWindow clears it whatever its value.
            if (viewHost.getViewRoot().getAttachInfo().mWindowToken == null) {
                viewHost.getViewRoot().getAttachInfo().mWindowToken = getWindowToken();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewHost == null)
            return;
        viewHost.getViewRoot().getAttachInfo().mWindowToken = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewHost == null)
            return;
        // Passes the new surface size to the view root so the GL views lay out to the real
        // surface.
        viewHost.getViewRoot().onWinFrameSizeChange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position is recorded before the host check, so touches are tracked even when there
        // is no host.
        touchX = event.getX();
        touchY = event.getY();
        if (viewHost == null)
            return false;
        GLView topView = viewHost.getViewRoot().getView();
        if (topView != null) {
            // The top GL view's dispatch result decides whether the event counts as consumed.
            // Without a host or top view it is reported as unhandled.
            return topView.dispatchTouchEvent(event);
        }
        return false;
    }

    /** The window's focus goes to every GL view hosted here (popups close when it is lost). */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewHost != null) {
            viewHost.getViewRoot().dispatchWindowFocusChanged(hasWindowFocus);
        }
    }

    public void setSurfaceCallback(SurfaceCallback cb) {
        this.surfaceCallback = cb;
    }

    public interface GLReadyListener {
        void onGLReady(GL10 gl, int supportHighp, String extensions);
    }

    /**
     * 设置GL就绪回调
     */
    public void setGLReadyLister(GLReadyListener lister) {
        this.glReadyListener = lister;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debugTag("GLRenderView", "surfaceCreated:" + holder);
        // The flag is raised before super.surfaceCreated, and the callback runs only after super
        // returns.
        surfaceReady = true;
        super.surfaceCreated(holder);

        // Copying the field to a local means a callback cleared between the null check and the
        // call cannot cause a null dereference.
        final SurfaceCallback cb = this.surfaceCallback;
        if (cb != null) {
            cb.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Teardown runs in reverse order: the callback fires first, while super.surfaceDestroyed
        // has not yet run.
        final SurfaceCallback cb = this.surfaceCallback;
        if (cb != null) {
            cb.onSurfaceDestroyed(holder);
        }
        surfaceReady = false;
        Logger.debugTag("GLRenderView", "surfaceDestroyed:" + holder);
        super.surfaceDestroyed(holder);
    }

    public interface SurfaceCallback {
        void onSurfaceCreated(SurfaceHolder surfaceHolderIn);

        void onSurfaceDestroyed(SurfaceHolder surfaceHolderIn);
    }
}
