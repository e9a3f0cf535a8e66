package com.baidu.facemoji.glframework.viewsystem.engine.view.wrapper;

import android.graphics.Rect;

/**
 * What a GLViewWrapper reports to the GL view that hosts it: redraws, layout requests and
 * touch-intercept requests of the Android views inside it.
 */
public interface GLViewHost {

    void invalidateView();

    void invalidateView(int l, int t, int r, int b);

    void invalidateView(Rect dirty);

    void logInvalidateChildInParent(Rect dirty);

    void requestLayout();

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);
}
