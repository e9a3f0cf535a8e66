/*
 * Colors a candidate-bar divider with the theme's suggestion text color at 20% alpha, recoloring
 * on each theme change it receives while attached.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

public class CandidateDividerView extends GLView implements ThemeManager.ThemeChangeListener {

    public CandidateDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // A null theme leaves the previous color in place.
        if (theme != null) {
            int color = theme.getColor("candidate", "suggestion_text_color");
            setBackgroundColor(color);
            // Alpha applies to the whole view, so the divider shows as a faint version of the text
            // color.
            setAlpha(0.2f);
        }
    }
}
