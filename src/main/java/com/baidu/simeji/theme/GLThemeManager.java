/*
 * Ties the keyboard's GL views (background, effect, suggestion and glide) to the GL theme loader
 * that ThemeEffectHolder holds, through one process-wide instance. Callers bind the views first.
 * Then applyAssetTheme or applyThemeInBackground builds a ThemeLoader from a name or path, cutting
 * off an "assets/" prefix, and stores it in the holder. layoutViews then sizes the views from
 * KeyboardSizeManager. setMainTheme and setSecondaryTheme give extra loaders to that engine, and
 * saveThemeConfig writes their layer JSON under gl_res. Methods that need the engine return early
 * when the holder has none, and view uses are null-checked because releaseViews clears the fields.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLBackgroundView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLEffectView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLGlideView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLSuggestionView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.ime.AppState;
import app.theme.effect.ThemeEffectHolder;
import app.theme.effect.ThemeLoader;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app2.GLViewManager;
import settings.InputSettings;
import util.Logger;

public class GLThemeManager {
    /**
     * Name of the subfolder under a theme path where saveThemeConfig and writeConfigToPath write
     * theme_config.json; it is public and not final, so any code can reassign it.
     */
    public static String GL_RES_DIR = "gl_res";

    /**
     * Set together by bindViewsAndResize and cleared by releaseViews; any of them may be null at
     * any time.
     */
    private GLBackgroundView backgroundView;
    private GLEffectView effectView;
    private GLSuggestionView suggestionView;
    private GLGlideView glideView;

    /**
     * Kept so saveThemeConfig can tell which layers were set and choose the merged, glide or
     * effect JSON.
     */
    private ThemeLoader mainTheme;
    private ThemeLoader secondaryTheme;

    /**
     * themeName is the last name loaded by applyAssetTheme, and themePath is the last path asked
     * for in applyThemeInBackground; both start empty, so the first non-empty request never
     * matches and always loads.
     */
    private String themeName = "";
    private String themePath = "";

    /**
     * When false, layoutViews leaves the background view's size as it is.
     */
    private boolean resizeBackground = true;
    private static GLThemeManager instance;

    private GLThemeManager() {
    }

    /**
     * With the theme's enable_bg_effect non-zero, the background view is deactivated in landscape
     * only; in portrait, with the flag at 0, or with no theme config, nothing changes.
     */
    private void applyBackgroundEffect() {
        ThemeConfig config = ThemeManager.getInstance().getTheme();
        if (config == null) return;
        int ui = config.getConfigInt("keyboard", "enable_bg_effect");
        if (ui != 0) {
            if (DisplayUtils.isLandscape(AppState.getContext())) {
                if (backgroundView != null) {
                    backgroundView.deactivate();
                }
            }
        }
    }

    /**
     * Only deactivates, when gesture_trail_effect is 0; activation happens only in
     * updateGestureTrail.
     */
    private void applyGestureEffect() {
        ThemeConfig config = ThemeManager.getInstance().getTheme();
        if (config == null) return;
        if (config.getConfigInt("keyboard", "gesture_trail_effect") == 0) {
            if (this.glideView != null) {
                this.glideView.deactivate();
            }
        }
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static GLThemeManager getInstance() {
        if (instance == null) {
            synchronized (GLThemeManager.class) {
                if (instance == null) {
                    instance = new GLThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as bindViewsAndResize with background resizing turned on.
     */
    public void bindViews(GLBackgroundView backgroundView, GLEffectView effectView, GLSuggestionView suggestionView, GLGlideView glideView) {
        bindViewsAndResize(backgroundView, effectView, suggestionView, glideView, true);
    }

    /**
     * The same views go to ThemeEffectHolder, so the engine it holds draws into the views this
     * class lays out.
     */
    public void bindViewsAndResize(GLBackgroundView backgroundView, GLEffectView effectView, GLSuggestionView suggestionView, GLGlideView glideView, boolean resizeBg) {
        this.backgroundView = backgroundView;
        this.effectView = effectView;
        this.suggestionView = suggestionView;
        this.glideView = glideView;
        this.resizeBackground = resizeBg;
        ThemeEffectHolder.getInstance().bindViews(suggestionView, backgroundView, effectView, glideView);
    }

    public void resetThemeName() {
        this.themeName = "";
    }

    public GLBackgroundView getBackgroundView() {
        return backgroundView;
    }

    /**
     * The engine lives in ThemeEffectHolder, not in a field here, so a loader set by either apply
     * method is what later calls through this getter see.
     */
    public ThemeLoader getThemeEngine() {
        return ThemeEffectHolder.getInstance().getState();
    }

    /**
     * Loads synchronously on the caller's thread and does nothing without a GLViewManager
     * instance. An empty name clears the engine. The loader is rebuilt only when the stripped name
     * differs from themeName, so asking for the current theme again keeps the existing engine.
     */
    public void applyAssetTheme(Context context, String theme3DName) {
        if (GLViewManager.getInstance() == null) {
            Logger.debugTag("GLTheme3DManager", "Engine instance is null !!!!");
            return;
        }
        if (TextUtils.isEmpty(theme3DName)) {
            themeName = "";
            ThemeEffectHolder.getInstance().setState(null);
            return;
        }
        // substring(7) removes the seven characters of "assets/", so "assets/foo" loads "foo" as
        // an asset theme.
        boolean isAsset = theme3DName.startsWith("assets/");
        if (isAsset) {
            theme3DName = theme3DName.substring(7);
        }
        // A name of just "assets/" is empty after stripping and clears the engine, the same as an
        // empty name.
        if (!TextUtils.isEmpty(theme3DName)) {
            if (!themeName.equals(theme3DName)) {
                ThemeLoader state = new ThemeLoader(context, theme3DName, isAsset);
                state.init(false);
                ThemeEffectHolder.getInstance().setState(state);
                themeName = theme3DName;
            }
        } else {
            themeName = "";
            ThemeEffectHolder.getInstance().setState(null);
        }
    }

    /**
     * Builds the loader on a background task and installs it on the UI thread. An empty path
     * clears the engine only when themeName is empty, so a theme set by applyAssetTheme survives.
     * The same path with sync false skips the reload and only reapplies the background and gesture
     * flags; sync true forces a reload.
     */
    public void applyThemeInBackground(Context context, String newThemePath, boolean sync) {
        if (TextUtils.isEmpty(newThemePath)) {
            if (!TextUtils.isEmpty(themeName)) {
                return;
            }
            themePath = "";
            ThemeEffectHolder.getInstance().setState(null);
            return;
        }
        boolean inAsset = newThemePath.startsWith("assets/");
        if (inAsset) {
            newThemePath = newThemePath.substring(7);
        }
        if (!TextUtils.isEmpty(newThemePath)) {
            // themePath is updated before the task starts, so the continuation can detect that a
            // later call has replaced it.
            if (sync || !themePath.equals(newThemePath)) {
                themePath = newThemePath;
                final boolean finalInAsset = inAsset;
                // Only the construction of the loader runs off the UI thread; init, setState and
                // layout run in the continuation on Task.UI_THREAD_EXECUTOR.
                Task.callInBackground(new Callable<ThemeLoader>() {
                    @Override
                    public ThemeLoader call() {
                        // Reads the field when the task runs, not newThemePath, so a call that
                        // changed themePath in the meantime makes this task build the newer path.
                        return new ThemeLoader(AppState.getContext(), themePath, finalInAsset);
                    }
                }).continueWith(new Continuation<ThemeLoader, Object>() {
                    @Override
                    public Object then(Task<ThemeLoader> task) {
                        // A load that a later call has replaced (its path is no longer the
                        // field's) is dropped, so the last path asked for is the one shown.
                        if (task != null && themePath.equals(task.getResult().getThemeDir())) {
                            ThemeLoader state = task.getResult();
                            state.init(false);
                            ThemeEffectHolder.getInstance().setState(state);
                            // These steps follow setState because layoutViews returns early when
                            // the holder has no engine.
                            applyBackgroundEffect();
                            applyGestureEffect();
                            layoutViews();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                applyBackgroundEffect();
                applyGestureEffect();
            }
        } else {
            // Reached only for a path of exactly "assets/", which is empty after stripping.
            themePath = "";
            ThemeEffectHolder.getInstance().setState(null);
        }
    }

    /**
     * Sizes each bound view from KeyboardSizeManager and writes layout params only when they
     * differ. With no engine it does nothing. With the keyboard hidden, the suggestion, background
     * and effect views are set GONE and nothing is resized; the glide view is left untouched in
     * that case.
     */
    public void layoutViews() {
        ThemeLoader engine = getInstance().getThemeEngine();
        if (engine == null) {
            return;
        }
        if (InputSettings.isKeyboardHidden()) {
            if (suggestionView != null) {
                suggestionView.setVisibility(View.GONE);
            }
            if (backgroundView != null) {
                backgroundView.setVisibility(View.GONE);
            }
            if (effectView != null) {
                effectView.setVisibility(View.GONE);
            }
            return;
        }
        if (suggestionView != null) {
            int width = KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            int height = KeyboardSizeManager.getBottomPadding(AppState.getContext());
            // The suggestion view is as tall as the bottom padding and sits two less than that
            // from the top; for example, padding 120 gives height 120 and topMargin 118.
            int topMargin = height - 2;
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) suggestionView.getLayoutParams();
            if ((params.width != width || params.height != height) || params.topMargin != topMargin) {
                params.topMargin = topMargin;
                // A width or height of 0 or less keeps the old value, while topMargin is written
                // in every case.
                if (width > 0) {
                    params.width = width;
                }
                if (height > 0) {
                    params.height = height;
                }
                suggestionView.requestLayout();
                suggestionView.invalidate();
            }
        }
        // The background spans the total keyboard height, unless resizing was turned off when the
        // views were bound.
        if (backgroundView != null && resizeBackground) {
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) backgroundView.getLayoutParams();
            int w = KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            int h = KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
            if (params.width != w || params.height != h) {
                params.width = w;
                params.height = h;
            }
        }
        if (effectView != null) {
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) effectView.getLayoutParams();
            int w = KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            // The effect view always fills its parent's height; only its width follows the
            // keyboard.
            if (params.width != w || params.height != GLFrameLayout.LayoutParams.MATCH_PARENT) {
                params.width = w;
                params.height = GLFrameLayout.LayoutParams.MATCH_PARENT;
            }
        }
        if (glideView != null) {
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) glideView.getLayoutParams();
            int width = KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            int height = -1;
            if (params.width != width || params.height != height) {
                params.width = width;
                params.height = height;
            }
        }
    }

    /**
     * Builds a new effect-layer loader, gives it to the engine and lays out again. An empty name
     * passes null to the engine but leaves mainTheme set, so saveThemeConfig still uses that
     * earlier loader.
     */
    public void setMainTheme(Context context, String theme3DName) {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return;
        }
        if (TextUtils.isEmpty(theme3DName)) {
            engine.applyEffectTheme(null);
            return;
        }
        boolean isAsset = theme3DName.startsWith("assets/");
        if (isAsset) {
            theme3DName = theme3DName.substring(7);
        }
        mainTheme = new ThemeLoader(context, theme3DName, isAsset);
        engine.applyEffectTheme(mainTheme);
        layoutViews();
    }

    /**
     * Works like setMainTheme for the glide layer, but an empty name returns before the engine is
     * touched and leaves secondaryTheme as it was.
     */
    public void setSecondaryTheme(Context context, String theme3DName) {
        if (TextUtils.isEmpty(theme3DName)) {
            return;
        }
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return;
        }
        boolean isAsset = theme3DName.startsWith("assets/");
        if (isAsset) {
            theme3DName = theme3DName.substring(7);
        }
        secondaryTheme = new ThemeLoader(context, theme3DName, isAsset);
        engine.applyGlideTheme(secondaryTheme);
        layoutViews();
    }

    /**
     * Writes to <filePath>/gl_res/theme_config.json. With both loaders set it writes the merged
     * JSON; with one set, that loader's JSON; with none, an empty string, which falls back to
     * writeConfigToPath. It returns false when there is no engine, and any Throwable is logged and
     * gives false.
     */
    public boolean saveThemeConfig(String filePath) {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return false;
        }
        try {
            String layer;
            if (secondaryTheme != null && mainTheme != null) {
                layer = engine.mergeLayersJson(mainTheme, secondaryTheme);
            } else if (secondaryTheme != null) {
                layer = engine.glideLayersJson(secondaryTheme);
            } else if (mainTheme != null) {
                layer = engine.effectLayersJson(mainTheme);
            } else {
                layer = "";
            }
            if (TextUtils.isEmpty(layer)) {
                // no layers, write the default config instead
                return writeConfigToPath(AppState.getContext(), filePath);
            }
            return FileUtils.writeFile(filePath + File.separator + GL_RES_DIR + File.separator + "theme_config.json", layer);
        } catch (Throwable e) {
            Logger.logStackTrace(e);
            return false;
        }
    }

    /**
     * Works on copies made with obtain, so the offsets never touch evt; every copy is recycled
     * before returning.
     */
    public void forwardTouchEvent(Context context, Key key, MotionEvent evt) {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return;
        }
        MotionEvent e = MotionEvent.obtain(evt);
        int bottomPadding = KeyboardSizeManager.getBottomPadding(context);
        int topOffset = KeyboardViewUtils.getBottomOffset();
        // In preview mode this cancels the bottom padding that is added to the key point below.
        int baseOffset = KeyboardViewUtils.isPreviewMode() ? -bottomPadding : 0;
        MotionEvent refEvent = MotionEvent.obtain(e);
        // refEvent is always the raw event moved down by the bottom offset plus the padding; e
        // gets the same shift only when a key is given.
        refEvent.offsetLocation(0, topOffset + bottomPadding);
        if (key != null) {
            e.offsetLocation(0, topOffset + bottomPadding);
            MotionEvent keyTouch = MotionEvent.obtain(e);
            // The space key uses the touch point itself, and any other key uses its centre, with
            // integer halving of width and height. Example with padding 40, offset 10 and touch y
            // 100 on space: e.y is 150 and keyTouch y is 150 - 10 = 140, or 100 in preview mode.
            keyTouch.setLocation(key.getCode() == Key.CODE_SPACE ? e.getX() : key.getX() + key.getWidth() / 2,
                    key.getCode() == Key.CODE_SPACE ? e.getY() - topOffset + baseOffset : key.getY() + key.getHeight() / 2 + bottomPadding + baseOffset);
            engine.getResources().dispatchTouch(e, keyTouch, refEvent, false);
            keyTouch.recycle();
        } else {
            // With no key, only the padding is added, and the same shifted event is passed as both
            // the touch and the key point.
            e.offsetLocation(0, bottomPadding);
            engine.getResources().dispatchTouch(e, e, refEvent, false);
        }
        e.recycle();
        refEvent.recycle();
    }

    /**
     * Clears only these references; the views handed to ThemeEffectHolder in bindViewsAndResize
     * stay bound there.
     */
    public void releaseViews() {
        backgroundView = null;
        effectView = null;
        suggestionView = null;
        glideView = null;
    }

    /**
     * Calls deactivateIdle on the engine's resources; nothing happens without an engine.
     */
    public void pauseEffects() {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return;
        }
        engine.getResources().deactivateIdle();
    }

    /**
     * Writes the JSON of an empty, non-asset loader as the default config. Returns false when
     * there is no engine, the JSON is empty or the write fails.
     */
    public boolean writeConfigToPath(Context context, String filePath) {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return false;
        }

        // The empty name and the non-asset flag make the engine produce its default effect-layer
        // JSON.
        ThemeLoader tempState = new ThemeLoader(context, "", false);
        String layer = engine.effectLayersJson(tempState);
        if (TextUtils.isEmpty(layer)) {
            return false;
        }

        try {
            return FileUtils.writeFile(filePath + File.separator + GL_RES_DIR + File.separator + "theme_config.json", layer);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null name is passed on as an empty string; nothing happens without an engine.
     */
    public void setEngineName(String engineName) {
        ThemeLoader engine = getThemeEngine();
        if (engine == null) {
            return;
        }
        engine.setBackgroundColorMap(engineName == null ? "" : engineName);
    }

    /**
     * Activates the glide view only when ui is true and gesture_trail_effect is non-zero, and
     * deactivates it otherwise; with no theme config nothing changes.
     */
    public void updateGestureTrail(boolean ui) {
        ThemeConfig config = ThemeManager.getInstance().getTheme();
        if (config == null) return;
        int skin = config.getConfigInt("keyboard", "gesture_trail_effect");
        if (ui && skin != 0) {
            if (this.glideView != null) {
                this.glideView.activate();
            }
        } else {
            if (this.glideView != null) {
                this.glideView.deactivate();
            }
        }
    }
}
