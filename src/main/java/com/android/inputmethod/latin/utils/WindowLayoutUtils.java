package com.android.inputmethod.latin.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Adjusts the input-method window's own views: the system bar colour, backgrounds and the
 * gravity the input area sits with in its parent.
 */
public final class WindowLayoutUtils {
    private WindowLayoutUtils() {
    }

    public static void setSystemBarColor(Window window, int color) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Sets the gravity in the view's layout params where its parent's params have one. */
    public static void setGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
            if (params.gravity != gravity) {
                params.gravity = gravity;
                view.setLayoutParams(params);
            }
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            if (params.gravity != gravity) {
                params.gravity = gravity;
                view.setLayoutParams(params);
            }
        }
    }
}
