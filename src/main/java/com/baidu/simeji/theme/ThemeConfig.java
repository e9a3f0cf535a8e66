package com.baidu.simeji.theme;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Read access to a loaded theme. GLThemeManager calls getConfigInt with "keyboard" first and
 * treats a result of 0 as off.
 */
public interface ThemeConfig {
    String getThemeName();

    default boolean supportsAnimation() {
        return false;
    }

    float getScale();

    String getThemeKey();

    List<Animator> getAnimators();

    void clearDrawableCache();

    boolean isRecycled();

    boolean isLoaded();

    Drawable loadDrawable(String module, String key);

    int getColor(String module, String key);

    void release();

    ColorStateList getColorStateList(String module, String key);

    Typeface getTypeface();

    void load();

    String getString(String moduleName, String key);

    int getConfigInt(String module, String key);

    boolean isCustom();

    /** A theme that keeps no files to check is valid; zip themes check their folder. */
    default boolean isValid() {
        return true;
    }

    // The names below are the ones the keyboard, panels and candidate views call; each is the
    // same lookup as the member it returns.

    default int getConfigColor(String module, String key) {
        return getColor(module, key);
    }

    default int getModelColor(String module, String key) {
        return getColor(module, key);
    }

    default int getThemeColor(String module, String key) {
        return getColor(module, key);
    }

    default Drawable getDrawable(String module, String key) {
        return loadDrawable(module, key);
    }

    default Drawable getConfigDrawable(String module, String key) {
        return loadDrawable(module, key);
    }

    default Drawable getModelDrawable(String module, String key) {
        return loadDrawable(module, key);
    }

    default Drawable getThemeDrawable(String module, String key) {
        return loadDrawable(module, key);
    }

    default ColorStateList getConfigColorList(String module, String key) {
        return getColorStateList(module, key);
    }

    default ColorStateList getConfigColorStateList(String module, String key) {
        return getColorStateList(module, key);
    }

    default ColorStateList getModelColorStateList(String module, String key) {
        return getColorStateList(module, key);
    }

    default int getInt(String module, String key) {
        return getConfigInt(module, key);
    }

    default int readConfigInt(String module, String key) {
        return getConfigInt(module, key);
    }

    /** The key-preview (tap) animators, read from the theme's tap_preview json. */
    default List<Animator> getPreviewAnimators() {
        return getAnimators();
    }

    /** Name of the theme's animation config (the "animator" attribute of its configuration). */
    default String getAnimationConfigName() {
        return getThemeKey();
    }

    default String getKeyboardThemeName() {
        return getThemeName();
    }

    default String getThemeName2() {
        return getThemeName();
    }
}
