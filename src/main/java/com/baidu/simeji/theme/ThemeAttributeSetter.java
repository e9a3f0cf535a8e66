package com.baidu.simeji.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Targets that theme attributes are applied to. Colours, tint and stroke colour take a boxed
 * Integer, so a caller may pass null; shadow colour takes a plain int.
 */
public interface ThemeAttributeSetter {

    void setAlpha(float alpha);

    void setBackgroundColor(Integer integer);

    void setWidth(int width);

    void setHeight(int height);

    void setPaddingLeft(int paddingLeft);

    void setPaddingTop(int paddingTop);

    void setTint(Integer tint);

    void setBackgroundDrawable(Drawable drawable);

    void setMarginLeft(int marginLeft);

    void setMarginTop(int marginTop);

    void setGravity(int gravity);

    void setSize(int width, int height);

    void setEnabledState(int mode, boolean enabled);

    void setSelectedState(int mode, boolean selected);

    void setClickable(boolean clickable);

    void setMaxLines(int maxLines);

    void setMinLines(int minLines);

    void setElevation(int elevation);

    void setRadius(int radius);

    void setText(String text);

    void setForeground(Drawable foreground);

    void setStrokeWidth(int width);

    void setTypeface(Typeface typeface);

    void setStrokeColor(Integer color);

    void setShadowColor(int shadow);

    void setContentDescription(String text);
}
