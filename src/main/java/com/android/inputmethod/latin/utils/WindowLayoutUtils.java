package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Adjusts the input method window around the keyboard: bar colours, background, gravity. */
public final class WindowLayoutUtils {
    private WindowLayoutUtils() {
    }

    /** Colours the navigation bar (behind the keyboard) and the status bar. */
    public static void setSystemBarColor(Window window, int color) {
        if (window != null) {
            window.setNavigationBarColor(color);
            window.setStatusBarColor(color);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Sets the view's layout gravity in a linear or frame layout parent. */
    public static void setGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        } else {
            return;
        }
        view.setLayoutParams(lp);
    }
}
