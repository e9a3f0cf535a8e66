package app2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewRoot;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;

import app.gl.view.GLBaseSurfaceView;
import app.gl.view.GLRenderView;
import env.GLEnvironment;
import widget.GLWidgetApp;
import widget.WidgetApp;

/**
 * The one GL window of the process: a GLRenderView inside a root layout that the keyboard adds
 * to its Android view tree, and the GL view tree shown on it, whose root holds the attached
 * content views.
 */
public final class GLViewManager {

    private static GLViewManager instance;

    private final Context context;
    private final GLRenderView surfaceView;
    private final FrameLayout rootLayout;
    private final GLViewRoot viewRoot;
    private final GLFrameLayout contentRoot;
    private GLView contentView;

    private GLViewManager(Context context, boolean translucent) {
        this.context = context;
        this.surfaceView = new GLRenderView(context, this, translucent);
        this.viewRoot = new GLViewRoot(surfaceView);
        this.contentRoot = new GLFrameLayout(context);
        this.rootLayout = new FrameLayout(context);
        rootLayout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The GL widgets' host (a scene's queue, timers and camera), on this, the render thread.
        final WidgetApp widgets = new GLWidgetApp(context, surfaceView::requestRender);
        surfaceView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> widgets.onSurfaceChanged(null, r - l, b - t));
        surfaceView.setRenderer(new GLBaseSurfaceView.Renderer() {
            @Override
            public void onDrawFrame(Canvas canvas) {
                // The effects' once-a-frame work (a scene's script, sensors, touches) counts frames.
                WidgetApp.markFrame();
                // What the widgets posted runs first (a scene's resume or pause, its timers).
                WidgetApp.getWidgetManager().flushQueued();
                viewRoot.draw(canvas);
            }
        });
        viewRoot.setFrameCallback(new GLViewRoot.FrameCallback() {
            @Override
            public void onFrameRequested() {
                surfaceView.requestRender();
            }
        });
        viewRoot.setView(contentRoot);
    }

    /** Makes the manager on first use; later calls return the same one. */
    public static synchronized GLViewManager obtain(Context context, boolean translucent) {
        if (instance == null) {
            instance = new GLViewManager(context, translucent);
        }
        return instance;
    }

    public static GLViewManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public GLRenderView getSurfaceView() {
        return surfaceView;
    }

    /** The Android view that holds the GL surface; the keyboard adds it to its layout. */
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * The Android view all of the IME is shown in (the input view's window root): GL views' window
     * locations already count the GL root's place in it.
     */
    public View getImeAllFunView() {
        return rootLayout == null ? null : rootLayout.getRootView();
    }

    public GLViewRoot getViewRoot() {
        return viewRoot;
    }

    public GLEnvironment getGlEnvironment() {
        return GLEnvironment.get();
    }

    /** The GL view last attached as the content, or null. */
    public GLView getContentView() {
        return contentView;
    }

    /** Shows a GL view as the content of the window, in place of any earlier one. */
    public void attachContent(GLView view) {
        if (view == null) {
            return;
        }
        if (view.getParent() == contentRoot) {
            contentView = view;
            return;
        }
        if (contentView != null && contentView.getParent() == contentRoot) {
            contentRoot.removeView(contentView);
        }
        if (view.getParent() instanceof com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup) {
            ((com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup) view.getParent()).removeView(view);
        }
        contentRoot.addView(view, new GLFrameLayout.LayoutParams(GLFrameLayout.LayoutParams.MATCH_PARENT,
                GLFrameLayout.LayoutParams.MATCH_PARENT));
        contentView = view;
    }

    /** Takes a GL view out of the window. */
    public void detachContent(GLView view) {
        if (view != null && view.getParent() == contentRoot) {
            contentRoot.removeView(view);
        }
        if (contentView == view) {
            contentView = null;
        }
    }

    public void detachView(GLView view) {
        detachContent(view);
    }
}
