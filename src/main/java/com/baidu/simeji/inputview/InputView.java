/*
 * Root frame of the keyboard, which hosts a drawing overlay and keeps the theme's animation and
 * the keyboard width in step with the window. getDrawingView creates the overlay on first use and
 * adds it as a child. setPreviewDrawable and updateAnimation use that field directly, so
 * getDrawingView must run before a theme arrives or a preview is drawn. A theme change replaces
 * the animation with one built from a zip theme's files or from a raw resource and hands it to the
 * overlay. Size and configuration changes may set a width override and ask the input view manager
 * to reload the keyboard.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.keyboard.AnimatorParams;
import com.baidu.simeji.theme.AbstractZipTheme;
import com.baidu.simeji.theme.SkinConfigTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeFileFinder;
import com.baidu.simeji.theme.ThemeManager;

import app.util2.ResourceUtils;
import app3.InputViewManager;
import settings.InputSettings;
import animation.AnimatedDrawable;
import animation.DrawableCallbackListener;

public final class InputView extends FrameLayout implements ThemeManager.ThemeChangeListener, DrawableCallbackListener {

    private ThemeConfig theme;
    private AnimatedDrawable animationHolder;
    private DrawingPreviewPlacerView drawingView;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPreviewDrawable(Drawable drawable) {
        drawingView.drawFrame(drawable);
    }

    public DrawingPreviewPlacerView getDrawingView() {
        // One overlay instance is reused and added again whenever it has no parent.
        if (drawingView == null) {
            drawingView = new DrawingPreviewPlacerView(this.getContext(), null);
            drawingView.setId(R.id.drawing_view);
        }
        if (drawingView.getParent() == null) {
            this.addView(drawingView);
        }
        return drawingView;
    }

    public void releaseAnimation() {
        if (animationHolder != null) {
            animationHolder.release();
            animationHolder = null;
        }
    }

    /**
     * The current animation is always released first, so a theme without an animation config
     * leaves none running.
     */
    public void updateAnimation() {
        releaseAnimation();
        if (theme == null) {
            return;
        }
        String themeName = theme.getAnimationConfigName();
        if (themeName != null) {
            Context c = getContext();
            // Skin themes resolve the raw resource in the skin's own context; c is used only on
            // the raw path.
            if (theme instanceof SkinTheme) {
                c = ((SkinTheme) theme).getSkinContext();
            }
            if (theme instanceof AbstractZipTheme) {
                // Zip themes read the animator file from the theme's animation path and assets
                // from its resource path. Either path gives the animation a vertical range from 0
                // to the screen height minus the total keyboard height.
                animationHolder = AnimatedDrawable.createFromTheme(getContext(),
                        ((SkinConfigTheme) theme).getResourcePath(),
                        new ThemeFileFinder(((SkinConfigTheme) theme).getResourcePath()),
                        AnimatorParams.loadAnimatorsFromFile(((SkinConfigTheme) theme).getAnimationPath()
                                + "/" + themeName),
                        0, getResources().getDisplayMetrics().heightPixels - KeyboardSizeManager.getTotalKeyboardHeight(getContext()));
            } else {
                animationHolder = AnimatedDrawable.createFromRaw(getContext(),
                        AnimatorParams.loadAnimatorsFromRaw(c,
                                ResourceUtils.getIdentifier(c, "raw", themeName)),
                        0, getResources().getDisplayMetrics().heightPixels - KeyboardSizeManager.getTotalKeyboardHeight(getContext()));
            }
            if (animationHolder != null) {
                animationHolder.setCallbackListener(this);
                drawingView.setAnimatedDrawable(animationHolder);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only in fixed-size mode. On API level 35 and above it returns without resizing; below
        // that, the width override is reset to the full display width and the keyboard is
        // reloaded.
        if (!InputSettings.isFreeSizeMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return;
            }
            Resources r = getContext().getApplicationContext().getResources();
            KeyboardSizeManager.setWidthOverride(getContext().getApplicationContext(), r.getDisplayMetrics().widthPixels);
            InputViewManager.getInstance().getListener().reloadKeyboard();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the theme listener added in onAttachedToWindow and frees the animation; the
        // overlay is kept for reuse but emptied of children.
        ThemeManager.getInstance().removeListener(this);
        releaseAnimation();
        super.onDetachedFromWindow();
        if (drawingView != null) {
            drawingView.removeAllViews();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        KeyboardSizeManager.setCustomKeyboardHeight(w);
        Resources r = getResources();
        int orientation = r.getConfiguration().orientation;
        // Width is reconciled only in landscape.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // In fixed-size mode the width is clamped to the display. A view no wider than it is tall,
        // or wider than the display, takes the display width; for example, on a 2000px display, w
        // 2400 becomes 2000.
        if (!InputSettings.isFreeSizeMode()) {
            if (w <= h) {
                w = r.getDisplayMetrics().widthPixels;
            } else if (w > r.getDisplayMetrics().widthPixels) {
                w = r.getDisplayMetrics().widthPixels;
            }
        }

        // Reloads only when the width differs from the last one used, so repeated size callbacks
        // with the same width do not rebuild the keyboard.
        if (w != KeyboardSizeManager.getLastKeyboardWidth(getContext())) {
            KeyboardSizeManager.setWidthOverride(getContext(), w);
            InputViewManager.getInstance().getListener().reloadKeyboard();
        }
    }

    /**
     * The comparison is by reference, so a new ThemeConfig instance rebuilds the animation even if
     * it holds the same values.
     */
    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // Set new theme only if the current theme is not set or it has changed.
        if (this.theme != theme) {
            this.theme = theme;
            updateAnimation();
        }
    }
}
