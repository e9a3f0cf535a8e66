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

    boolean supportsAnimation();

    float getScale();

    String getThemeKey();

    List<Animator> getAnimators();

    void clearDrawableCache();

    boolean isRecycled();

    boolean isLoaded();

    Drawable loadDrawable(String name, String path);

    int getColor(String key, String defaultColor);

    void release();

    ColorStateList getColorStateList(String name, String path);

    Typeface getTypeface();

    void load();

    void onFailure();

    String getString(String moduleName, String key);

    int getConfigInt(String key, String value);

    boolean isCustom();
}
