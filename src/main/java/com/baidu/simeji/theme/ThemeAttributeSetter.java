package com.baidu.simeji.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Targets that theme attributes are applied to: the preview themes the custom-skin editor
 * changes live. Colours that may be unset take a boxed Integer, so a caller may pass null. An
 * attribute one kind of preview theme doesn't have is ignored by it (the default bodies).
 */
public interface ThemeAttributeSetter {

    void setPreviewKeyColor(Integer color);

    void setGestureTrailEffect(int effect);

    void setGestureTrailColor(Integer color);

    void setGestureTrailRadius(int radius);

    void setDividerVerticalDrawable(Drawable drawable);

    void setDividerHorizontalDrawable(Drawable drawable);

    void setDividerColor(int color);

    void setShadow(int color, int radius);

    void setKeyColor(int color, boolean override);

    void setHintKeyColor(int color, boolean override);

    void setCandidateBarColor(int color);

    void setKeyBackgroundOpacity(int opacity);

    void setKeyBackgroundBrightness(int brightness);

    void setBgEffectPath(String path);

    void setTypeface(Typeface typeface);

    void setLastLineBackgroundColor(Integer color);

    void setThemePath(String path);

    void setTextSizeRatio(float ratio);

    default void setBgEffectEnabled(boolean enabled) {
    }

    default void setKeyButtonType(int type) {
    }

    default void setNormalKeyStrokeColor(int color) {
    }

    default void setNormalKeyStrokeFillColor(int color) {
    }

    default void setNormalKeyStrokeRadius(int radius) {
    }

    default void setKeyFillColor(int color) {
    }

    default void setPrimaryColor(int color) {
    }

    default void setStrokeColor(int color) {
    }

    default void setFunctionKeyStrokeRadius(int radius) {
    }

    default void setBackgroundType(int type) {
    }

    default void setKeyHeightScale(int scale) {
    }

    default void setTextAlpha(int alpha) {
    }

    default void setHintAlpha(int alpha) {
    }

    default void setDividerHorizontalAlpha(int alpha) {
    }

    default void setDividerVerticalAlpha(int alpha) {
    }

    default void setPressAlpha(int alpha) {
    }

    default void setDimmed(boolean dimmed) {
    }

    default void setShadowAlpha(int alpha) {
    }
}
