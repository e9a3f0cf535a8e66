/*
 * An Android ViewGroup that does no layout, measuring or drawing of its own and passes
 * invalidation, layout requests and touch-intercept requests on to a GLViewHost. Each invalidate
 * variant maps to the matching invalidateView overload on the host. invalidateChildInParent logs
 * the dirty rect to the host before invalidating it, then returns null so the walk up the parent
 * chain stops here.
 */
package com.baidu.facemoji.glframework.viewsystem.engine.view.wrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class GLViewWrapper extends ViewGroup {

    private GLViewHost host;
    private Canvas canvas;

    public GLViewWrapper(Context context, GLViewHost host) {
        super(context);
        this.host = host;
        this.canvas = new Canvas();
    }

    /**
     * Because this is empty, the standard ViewGroup draw pass never reaches drawChild, which runs
     * only if something calls it directly.
     */
    @Override public void dispatchDraw(Canvas canvas) {
        // intentionally empty
    }

    @Override public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // An exception from a child is turned into false, meaning no invalidate was issued.
            return super.drawChild(canvas, child, drawingTime);
        } catch (Exception e){
            // drawing failures of the child are ignored
            return false;
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // empty
    }

    @Override public void invalidate() {
        host.invalidateView();
    }

    @Override public void invalidate(int l, int t, int r, int b) {
        host.invalidateView(l, t, r, b);
    }

    @Override public void invalidate(Rect dirty) {
        host.invalidateView(dirty);
    }

    @Override public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        host.logInvalidateChildInParent(dirty);
        host.invalidateView(dirty);
        return null;
    }

    @Override public void requestLayout() {
        // A null host is allowed here, unlike in the invalidate and touch-intercept methods.
        if (host != null) {
            host.requestLayout();
        }
    }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        host.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }
}
