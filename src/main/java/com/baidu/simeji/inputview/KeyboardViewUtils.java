/*
 * Static helpers for keyboard drawing and layout, backed by process-wide mode flags.
 * isInTransitionState combines the transparent, fullscreen and pre-KitKat flags with settings and
 * StateHolder state, and its result also decides whether key previews are limited. Offset getters
 * derive pixel shifts from the input view, the main keyboard view and KeyboardSizeManager. Two
 * helpers show an overlay image view briefly and then hide it on the main thread.
 */
package com.baidu.simeji.inputview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import app.ime.AppState;
import app.state.StateHolder;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewTreeObserver;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import input.InputManager;
import settings.InputSettings;
import util.ThreadUtils;

public class KeyboardViewUtils {
    /**
     * These static flags are shared by every caller in the process and are read on each
     * isInTransitionState call.
     */
    private static boolean transparentMode;
    private static boolean fullscreenMode;
    private static boolean previewMode;
    private static boolean preKitkatFlag;
    private static boolean preKitkatFallbackFlag;

    public static void showPreviewBackground(final GLImageView view, final int x, final int y, final int height, int width, final int delayMillis) {
        final MainKeyboardView keyboardView = InputManager.getInstance().getMainKeyboardView();
        ThemeConfig theme = ThemeManager.getInstance().getTheme();

        // Nothing is shown if the keyboard view, the target view or the current theme is missing.
        if (keyboardView == null || view == null || theme == null) return;

        // Falls back to a white background when the theme has no convenient background drawable.
        Drawable d = theme.loadDrawable("convenient", "background");
        if (d != null) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }

        view.setVisibility(View.VISIBLE);

        com.android.inputmethod.latin.utils.ViewLayoutUtils.placeViewAt(view, height, width, x, y);

        keyboardView.getViewTreeObserver().addOnPreDrawListener(new GLViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // One-shot: removing itself first means only the keyboard view's next pre-draw
                // schedules the hide, delayMillis after that draw rather than after this call.
                keyboardView.getViewTreeObserver().removeOnPreDrawListener(this);
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }, delayMillis);
                return false;
            }
        });
    }

    public static int getBottomOffset() {
        // Extra height of the input view above the keyboard, for example 900 - 700 = 200 px. The
        // result is 0 when AppState is disabled, InputSettings is active, or there is no input
        // view.
        return AppState.isEnabled()
                && !InputSettings.isActive()
                && InputManager.getInstance().getInputView() != null ? InputManager.getInstance().getInputView().getHeight() - KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext()) : 0;
    }

    public static int getKeyboardOffset() {
        int top = getKeyboardWindowTop();
        // A top of 0 also covers a missing keyboard view and yields 0 instead of a negative value;
        // otherwise, for example, a top of 300 with 20 px bottom padding gives 280.
        if (top == 0) return 0;
        return top - KeyboardSizeManager.getBottomPadding(AppState.getContext());
    }

    private static int getKeyboardWindowTop() {
        int top = 0;
        GLView keyboardContainer = InputManager.getInstance().getMainKeyboardView();
        if (keyboardContainer != null) {
            int[] location = new int[2];
            keyboardContainer.getLocationInWindow(location);
            top = location[1];
        }
        return top;
    }

    /**
     * While the window is transparent, fullscreen or in transition, nothing above the keyboard
     * area is drawn, so key previews must stay inside it.
     */
    public static boolean hasMinPreviewY() {
        return isInTransitionState();
    }

    /** The lowest preview top: the top of the keyboard area (the preview placer's origin). */
    public static int getMinPreviewY() {
        return 0;
    }

    public static boolean isPreviewMode() {
        return previewMode;
    }

    public static boolean isInTransitionState() {
        // True if any source is set; the two pre-KitKat flags count only below API 19.
        return transparentMode
                || InputSettings.isActive()
                || fullscreenMode
                || StateHolder.getInstance().getFlag()
                || (preKitkatFlag && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                || (preKitkatFallbackFlag && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
    }

    public static void setTransparentMode(boolean t) {
        transparentMode = t;
    }

    public static void setPreviewMode(boolean p) {
        previewMode = p;
    }

    public static void applyDoubledAlpha(GradientDrawable d, int color) {
        if (d != null) {
            // Doubles only the alpha and clamps it, so 0x60 (96) becomes 192 and 200 becomes 255;
            // the RGB channels stay unchanged.
            int alpha = Color.alpha(color) * 2;
            d.setColor(Color.argb(alpha > 255 ? 255 : alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    public static void setPreKitkatFlag(boolean flag) {
        preKitkatFlag = flag;
    }

    public static void setFullscreenMode(boolean fullscreenMode) {
        KeyboardViewUtils.fullscreenMode = fullscreenMode;
    }

    public static void showBackgroundForDuration(final GLImageView view, final int x, final int y, final int wx, final int wy, int color, Drawable image, long durationMs) {
        if (view == null) return;
        // A non-zero color wins. Since 0 means no color, fully transparent black cannot be
        // requested and falls back to the image, then to white.
        if (color != 0) {
            view.setBackgroundColor(color);
        } else {
            if (image != null) {
                view.setBackgroundDrawable(image);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }
        view.setVisibility(View.VISIBLE);

        com.android.inputmethod.latin.utils.ViewLayoutUtils.placeViewAt(view, x, y, wx, wy);

        // The view is hidden on the main thread durationMs after this call.
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, durationMs);
    }
}
