package com.baidu.facemoji.glframework.viewsystem.view;

import android.graphics.Rect;

/**
 * What a GLView sees of its parent: a GLViewGroup, or the root that hosts the tree.
 */
public interface GLViewParent {

    GLViewParent getParent();

    void requestLayout();

    boolean isLayoutRequested();

    void invalidateChild(GLView child, Rect dirty);

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    void requestChildFocus(GLView child, GLView focused);

    void clearChildFocus(GLView child);
}
