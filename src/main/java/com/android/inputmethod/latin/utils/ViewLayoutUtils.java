package com.android.inputmethod.latin.utils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;

/**
 * Places a GL view inside its (frame) parent: its size and its left/top offset.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /** x, y: the offset from the parent's left and top; w, h: the size (or MATCH/WRAP values). */
    public static void placeViewAt(GLView view, int x, int y, int w, int h) {
        GLViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof GLViewGroup.MarginLayoutParams) {
            GLViewGroup.MarginLayoutParams marginLp = (GLViewGroup.MarginLayoutParams) lp;
            marginLp.width = w;
            marginLp.height = h;
            marginLp.leftMargin = x;
            marginLp.topMargin = y;
            view.setLayoutParams(marginLp);
        } else {
            GLFrameLayout.LayoutParams frameLp = new GLFrameLayout.LayoutParams(w, h);
            frameLp.leftMargin = x;
            frameLp.topMargin = y;
            view.setLayoutParams(frameLp);
        }
    }
}
