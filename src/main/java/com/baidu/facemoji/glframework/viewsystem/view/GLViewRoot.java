package com.baidu.facemoji.glframework.viewsystem.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

/**
 * The top of a GL view tree, as android's view root: the parent of the root GLView, sized to the
 * frame of the Android view it is shown in. It measures and lays the tree out when asked, and
 * draws it when invalidated, through a callback to the hosting view.
 */
public class GLViewRoot implements GLViewParent {

    /** Told when the tree needs a new frame. */
    public interface FrameCallback {
        void onFrameRequested();
    }

    private final View hostView;
    private final GLView.AttachInfo attachInfo;
    private GLView view;
    private int width;
    private int height;
    private boolean layoutRequested;
    private boolean traversalScheduled;
    private final Rect dirty = new Rect();
    private FrameCallback frameCallback;
    private final Runnable traversal = new Runnable() {
        @Override
        public void run() {
            traversalScheduled = false;
            performTraversals();
        }
    };

    public GLViewRoot(View hostView) {
        this.hostView = hostView;
        this.attachInfo = new GLView.AttachInfo(this, hostView);
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /** Sets the root GLView of the tree, attaching it. */
    public void setView(GLView root) {
        if (view == root) {
            return;
        }
        if (view != null) {
            view.dispatchDetachedFromWindow();
            view.assignParent(null);
        }
        view = root;
        if (root != null) {
            root.assignParent(this);
            root.dispatchAttachedToWindow(attachInfo);
            requestLayout();
        }
    }

    /** The host view's window gained or lost focus: every view of the tree hears it. */
    public void dispatchWindowFocusChanged(boolean hasWindowFocus) {
        if (view != null) {
            view.dispatchWindowFocusChanged(hasWindowFocus);
        }
    }

    public GLView getView() {
        return view;
    }

    public GLView.AttachInfo getAttachInfo() {
        return attachInfo;
    }

    public View getHostView() {
        return hostView;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The hosting view changed size: lays the tree out in the new frame at once. */
    public void onWinFrameSizeChange(int w, int h) {
        width = w;
        height = h;
        layoutRequested = true;
        performTraversals();
    }

    /** Measures and lays out the tree when asked for, then requests a frame. */
    public void performTraversals() {
        if (view == null) {
            return;
        }
        if (layoutRequested || view.isLayoutRequested()) {
            layoutRequested = false;
            if (width > 0 && height > 0 && view.getVisibility() != GLView.GONE) {
                view.measure(GLView.MeasureSpec.makeMeasureSpec(width, GLView.MeasureSpec.EXACTLY),
                        GLView.MeasureSpec.makeMeasureSpec(height, GLView.MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                attachInfo.mTreeObserver.dispatchOnGlobalLayout();
            }
        }
        dirty.set(0, 0, width, height);
        requestFrame();
    }

    /** Draws the tree onto canvas; returns false when a pre-draw listener cancelled the frame. */
    public boolean draw(Canvas canvas) {
        if (view == null || view.getVisibility() != GLView.VISIBLE) {
            return true;
        }
        if (layoutRequested || view.isLayoutRequested()) {
            performTraversals();
        }
        if (attachInfo.mTreeObserver.dispatchOnPreDraw()) {
            requestFrame();
            return false;
        }
        attachInfo.mDrawingTime = SystemClock.uptimeMillis();
        dirty.setEmpty();
        int save = canvas.save();
        canvas.translate(view.getLeft(), view.getTop());
        view.computeScroll();
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        canvas.restoreToCount(save);
        attachInfo.mDrawingTime = 0;
        return true;
    }

    /** Asks for a frame, for animations drawn outside the view tree. */
    public void invalidateAnimation() {
        requestFrame();
    }

    private void requestFrame() {
        if (frameCallback != null) {
            frameCallback.onFrameRequested();
        } else if (hostView != null) {
            hostView.invalidate();
        }
    }

    private void scheduleTraversals() {
        if (!traversalScheduled) {
            traversalScheduled = true;
            attachInfo.mHandler.post(traversal);
        }
    }

    @Override
    public GLViewParent getParent() {
        return null;
    }

    @Override
    public void requestLayout() {
        layoutRequested = true;
        scheduleTraversals();
    }

    @Override
    public boolean isLayoutRequested() {
        return layoutRequested;
    }

    @Override
    public void invalidateChild(GLView child, Rect r) {
        dirty.union(r);
        requestFrame();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (hostView != null && hostView.getParent() != null) {
            hostView.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void requestChildFocus(GLView child, GLView focused) {
    }

    @Override
    public void clearChildFocus(GLView child) {
    }
}
