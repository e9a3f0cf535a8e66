package com.android.inputmethod.latin.utils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;

/**
 * Places popup views (key previews, more-keys panels) at a pixel position inside the frame or
 * relative layout that holds them, through their margins.
 */
public final class LatinUtils {
    private LatinUtils() {
    }

    /** Layout params of the placer's own kind, of the given size. */
    public static GLViewGroup.MarginLayoutParams newLayoutParams(GLViewGroup placer, int width, int height) {
        if (placer instanceof GLFrameLayout) {
            return new GLFrameLayout.LayoutParams(width, height);
        } else if (placer instanceof GLRelativeLayout) {
            return new GLRelativeLayout.LayoutParams(width, height);
        } else if (placer == null) {
            throw new NullPointerException("placer is null");
        }
        throw new IllegalArgumentException("placer is neither FrameLayout nor RelativeLayout: "
                + placer.getClass().getName());
    }

    /** Sizes the view and moves it to (x, y) of its placer. */
    public static void placeViewAt(GLView view, int x, int y, int width, int height) {
        final GLViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof GLViewGroup.MarginLayoutParams) {
            final GLViewGroup.MarginLayoutParams marginLayoutParams = (GLViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;
            marginLayoutParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
