/*
 * Root GL frame layout of the keyboard that paints a theme's background image behind its children
 * and an optional shimmer animation over them. While attached, it registers for theme changes and
 * theme recovery. onThemeChanged2 loads the background when the theme's background_type is 1 and
 * otherwise turns custom drawing off. When a zip theme's background or skin preview files are
 * missing, it asks the theme to recover them, and the recovery callbacks reload the drawable and
 * relayout. The willNotDraw field mirrors only the public setter, so the shimmer can force drawing
 * without the background being painted.
 */
package com.baidu.simeji.inputview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.ime.AppState;
import app.shimmer.ShimmerHelper;
import app.shimmer.ShimmerTarget;
import app.shimmer.ShimmerView;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;

import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;

import util.Logger;

public class KeyboardGLShell extends GLFrameLayout implements ThemeManager.ThemeChangeListener, ShimmerTarget, ThemeRecoverCallbackManager.ThemeRecoverCallback {
    private static boolean shimmerPending;
    private ShimmerView<KeyboardGLShell> shimmer;
    /**
     * Height the background is scaled to: the total keyboard height, not the view height. It is
     * refreshed on size change and, while AppState is enabled, on each background draw.
     */
    private int screenHeight;
    private Drawable background;
    private int backgroundWidth;
    private int backgroundHeight;
    /**
     * Tracks only calls through the public setWillNotDraw. Because playShimmer calls the
     * superclass directly, dispatchDraw can still skip the background while the shimmer forces
     * drawing, and the shimmer's end listener can restore the superclass flag from this field.
     */
    private boolean willNotDraw = true;
    /**
     * Theme config value: 1 selects the image background, and any other value clears it.
     */
    private int backgroundType = 0;
    /**
     * Used when onThemeChanged2 finds no background drawable. After the zip theme recovers its
     * skin, onRecoverEnd reloads the drawable, enables drawing and relayouts; if the drawable is
     * still missing, nothing changes.
     */
    private ZipCustomTheme.ThemeRecoverCallback themeCallback = new ZipCustomTheme.ThemeRecoverCallback() {
        @Override
        public void onRecoverStart(ThemeConfig theme) {
            StatisticManager2.onEvent(100976);
            StatisticManager2.onEvent(100977);
        }

        @Override
        public void onRecoverEnd(ThemeConfig theme) {
            background = theme.loadDrawable("keyboard", "background");
            if (background != null) {
                StatisticManager2.onEvent(100978);
                backgroundWidth = background.getIntrinsicWidth();
                backgroundHeight = background.getIntrinsicHeight();
                setWillNotDraw(false);
                if (Logger.enabled) {
                    Logger.debugTag("ThemeRecoverCallbackManager", "KeyboardGLShell call update()");
                }
                refreshLayout();
            }
        }
    };

    public KeyboardGLShell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Deprecated
    public static void deprecatedNoop() {
    }

    @Override
    public void setStartListener(ShimmerHelper.OnStartListener listener) {
        if (shimmer != null) {
            shimmer.setStartListener(listener);
        }
    }

    public void refreshLayout() {
        invalidate();
        requestLayout();
    }

    @Override
    public boolean isRunning() {
        return shimmer != null && shimmer.isRunning();
    }

    @Override
    public void onThemeRecovered(ThemeConfig theme) {
        // Same reload as themeCallback's onRecoverEnd, but without the statistic event.
        background = theme.loadDrawable("keyboard", "background");
        if (background != null) {
            backgroundWidth = background.getIntrinsicWidth();
            backgroundHeight = background.getIntrinsicHeight();
            setWillNotDraw(false);
            if (Logger.enabled) {
                Logger.debugTag("ThemeRecoverCallbackManager", "KeyboardGLShell call update()");
            }
            refreshLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        KeyboardTracker.startTiming("event_draw_total_keyboard");
        // Order matters: the background goes under the children, and the shimmer is drawn over
        // them.
        if (!willNotDraw) {
            drawCustomBackground(canvas);
        }

        super.dispatchDraw(canvas);

        if (shimmer != null)
            shimmer.draw(canvas);

        if (shimmerPending) {
            shimmerPending = false;

            this.post(new Runnable() {
                @Override
                public void run() {
                    playShimmer();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so a detached shell no
        // longer receives theme or recovery callbacks.
        ThemeManager.getInstance().addListener(this, true);
        ThemeRecoverCallbackManager.getInstance().addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        ThemeRecoverCallbackManager.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scaling height is re-read from KeyboardSizeManager whenever the view size changes,
        // and a shimmer, if present, is started again at the new size.
        screenHeight = KeyboardSizeManager.getTotalKeyboardHeight(getContext());
        if (shimmer != null)
            shimmer.start();
    }

    @Override
    public void setShimmerEnabled(boolean enabled) {
        if (shimmer != null) {
            shimmer.setShimmerEnabled(enabled);
        }
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        super.setWillNotDraw(willNotDraw);
        this.willNotDraw = willNotDraw;
    }

    private void preloadSkinAssets(final ZipCustomTheme theme) {
        // Runs on a worker thread. It builds four file paths in the theme's drawable dir (the skin
        // box, icon and share images plus a banner preview). If any one is missing, it asks the
        // theme to recover the skin, logging statistic events at the start and end of recovery.
        WorkerThreadPool.getInstance().executeInHighWithTrace(new Runnable() {
            @Override
            public void run() {
                String skinID = theme.getSkinId();
                String dir = theme.getDrawableDir();
                String box = "skin_" + skinID + "_box";
                String icon = "skin_" + skinID + "_icon";
                String share = "skin_" + skinID + "_share";
                String banner = "apk_banner_preview";
                String boxPath = new StringBuilder(dir).append("/").
                        append(box).toString();
                String iconPath = new StringBuilder(dir).append("/").
                        append(icon).toString();
                String sharePath = new StringBuilder(dir).append("/").
                        append(share).toString();
                String bannerPath = new StringBuilder(dir).append("/").
                        append(banner).toString();
                if (!FileUtils.isFileExists(boxPath) || !FileUtils.isFileExists(iconPath) || !FileUtils.isFileExists(sharePath) || !FileUtils.isFileExists(bannerPath)) {
                    theme.recoverSkin(new ZipCustomTheme.ThemeRecoverCallback() {
                        @Override
                        public void onRecoverStart(ThemeConfig theme) {
                            StatisticManager2.onEvent(102065);
                            StatisticManager2.onEvent(102066);
                        }

                        @Override
                        public void onRecoverEnd(ThemeConfig theme) {
                            StatisticManager2.onEvent(102067);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (Logger.enabled) {
            Logger.debugTag("KeyboardGLShell", "onThemeChanged() called with: theme = [" + theme + "]");
            Logger.debugTag("ThemeRecoverCallbackManager", "KeyboardGLShell onThemeChanged " + theme);
        }

        if (theme != null) {
            // Background type 1 means an image background. A missing drawable triggers recovery
            // through themeCallback, which redraws once the drawable arrives.
            backgroundType = theme.getConfigInt("keyboard", "background_type");
            if (backgroundType == 1) {
                background = theme.loadDrawable("keyboard", "background");
                if (background == null && theme instanceof ZipCustomTheme) {
                    ((ZipCustomTheme) theme).recoverSkin(themeCallback);
                }
                if (background != null) {
                    backgroundWidth = background.getIntrinsicWidth();
                    backgroundHeight = background.getIntrinsicHeight();
                }
                // dispatchDraw draws the background only while willNotDraw is false
                setWillNotDraw(false);
            } else {
                // Other types clear the image and stop custom drawing, so dispatchDraw skips
                // drawBackground.
                background = null;
                backgroundWidth = 0;
                backgroundHeight = 0;
                setWillNotDraw(true);
            }
            refreshLayout();
        }

        // Runs for every ZipCustomTheme, whatever its background type.
        if (theme != null && theme instanceof ZipCustomTheme) {
            preloadSkinAssets((ZipCustomTheme) theme);
        }
    }

    private boolean drawBackground(Canvas canvas) {
        if (background != null) {
            if (AppState.isEnabled()) {
                screenHeight = KeyboardSizeManager.getTotalKeyboardHeight(getContext());
            }

            final int rw = backgroundWidth;
            final int rh = backgroundHeight;
            // Center-crop: the drawable is scaled uniformly to cover width vw and height vh, and
            // the overflowing axis is centered. For example, a 1080x600 image in a 1080x800 area
            // gives 1080*800 > 1080*600, so scale = 800/600 = 1.33 and dx = (1080 - 1440)/2 =
            // -180, cropping 180 px on each side.
            final int vw = getWidth(), vh = screenHeight;
            float scale;
            float dx = 0f, dy = 0f;
            if (rw * vh > vw * rh) {
                scale = (float) vh / rh;
                dx = (vw - rw * scale) * 0.5f;
            } else {
                scale = (float) vw / rw;
                dy = (vh - rh * scale) * 0.5f;
            }
            // Bounds cover the whole drawable in unscaled units; the translate below applies the
            // centering offset.
            background.setBounds(0, 0, rw, rh);
            // The image is then shifted down by the bottom offset (input view height minus
            // keyboard height), plus the forced bottom padding in preview mode.
            dy += KeyboardViewUtils.getBottomOffset();
            if (KeyboardViewUtils.isPreviewMode()) {
                dy += KeyboardSizeManager.getForcedBottomPadding(mContext);
            }
            // Save and restore keep the translate and scale from leaking into the children drawn
            // afterward.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            background.draw(canvas);
            canvas.restore();
            return true;
        }
        return false;
    }

    private void drawCustomBackground(Canvas canvas) {
        drawBackground(canvas);
    }

    private void playShimmer() {
        if (shimmer == null) {
            // Created lazily. When the animation ends, it releases itself and clears the field so
            // the next call builds a new one. It also turns superclass drawing back off if the
            // public flag says the shell draws nothing.
            shimmer = new ShimmerView<>(this, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shimmer.release();
                    shimmer = null;
                    if (willNotDraw) {
                        KeyboardGLShell.super.setWillNotDraw(true);
                    }
                    Logger.debugTag("KeyboardGLShell", "playShimmer Done, Release");
                }
            });
        }
        // Enables superclass drawing for the animation while leaving the willNotDraw field
        // unchanged.
        super.setWillNotDraw(false);
        if (shimmer != null) {
            shimmer.startAnimation(750L, 0, 0x00ffffff, 0x78ffffff, 100L);
            Logger.debugTag("KeyboardGLShell", "playShimmer");
        }
    }
}
