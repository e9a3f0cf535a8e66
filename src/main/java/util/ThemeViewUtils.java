/*
 * Helpers for theming views: a pressed/normal color background, a reflective window-type setter
 * for PopupWindow, and four methods that color a view's background and text from the current
 * theme. The theme methods read colors from the "convenient" group of the active ThemeConfig and
 * do nothing when no theme is loaded. They change the background only when it is a
 * GradientDrawable, but they always set the text color. The filled variants use one color for both
 * stroke and fill, with a second theme color for the text. The outline variants keep the fill
 * transparent and reuse the stroke color for the text.
 */
package util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import java.lang.reflect.Field;

public class ThemeViewUtils {

    /**
     * StateListDrawable picks the first state set that matches, and the wildcard matches every
     * state. It must therefore be added after the pressed entry, or the pressed color would never
     * show.
     */
    public static StateListDrawable createPressedStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(normalColor));
        return stateDrawable;
    }

    /**
     * Writes the private mWindowLayoutType field by reflection. Any failure, such as the field
     * being absent on a given platform build, is swallowed and leaves the window type unchanged.
     */
    public static void setWindowLayoutType(PopupWindow popupWindow, int windowType) {
        if (popupWindow == null) {
            return;
        }
        try {
            Field field = PopupWindow.class.getDeclaredField("mWindowLayoutType");
            field.setAccessible(true);
            field.set(popupWindow, windowType);
        } catch (Exception e) {

        }
    }

    public static void setViewBackground(GLView view, Drawable normalDrawable) {
        view.setBackground(normalDrawable);
    }

    /**
     * 应用主题样式到 TextView
     * @param textView 需要应用主题的 TextView
     */
    public static void applyThemeToTextView(TextView textView) {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig == null) {
            return;
        }

        // Stroke and fill both take this color while the text takes a different theme color, so
        // the button reads as one solid block.
        int theme_color = themeConfig.getColor("convenient","emoji_ranking_more_color");

        Drawable background = textView.getBackground();
        // Other background types, null included, are left untouched; setStroke takes its width in
        // pixels.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(2, theme_color); // 2是描边宽度
            gradientDrawable.setColor(theme_color);
        }
        // 设置文字颜色为主题色
        textView.setTextColor(themeConfig.getColor("convenient", "convenient_btn_press_text_color"));
    }

    /**
     * 应用主题样式到 GLTextView
     * @param glTextView 需要应用主题的 GLTextView
     */
    public static void applyThemeToGLTextView(com.baidu.facemoji.glframework.viewsystem.widget.GLTextView glTextView) {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig == null) {
            return;
        }

        int theme_color = themeConfig.getColor("convenient", "emoji_ranking_more_color");

        Drawable background = glTextView.getBackground();
        // Same steps as the TextView version, applied to the GL widget.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(2, theme_color); // 2是描边宽度
            gradientDrawable.setColor(theme_color);
        }
        // 设置文字颜色为主题色
        glTextView.setTextColor(themeConfig.getColor("convenient","convenient_btn_press_text_color"));
    }

    /**
     * 应用主题样式到 TextView（仅描边，文字也使用主题色）
     *
     * @param textView 需要应用主题的 TextView
     */
    public static void applyThemeOutlineOnly(TextView textView) {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig == null) {
            return;
        }

        int theme_color = themeConfig.getColor("convenient", "emoji_ranking_more_color");

        Drawable background = textView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(2, theme_color); // 描边宽度，使用主题色
            // With a transparent fill only the 2-pixel border shows, and the text below takes the
            // same color as that border.
            gradientDrawable.setColor(Color.TRANSPARENT); // 清空内部颜色，保持透明
        }
        // 设置文字颜色为主题色
        textView.setTextColor(theme_color);
    }

    /**
     * 应用主题样式到 GLTextView（仅描边，文字也使用主题色）
     *
     * @param glTextView 需要应用主题的 GLTextView
     */
    public static void applyThemeOutlineOnlyGL(com.baidu.facemoji.glframework.viewsystem.widget.GLTextView glTextView) {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig == null) {
            return;
        }

        int theme_color = themeConfig.getColor("convenient", "emoji_ranking_more_color");

        Drawable background = glTextView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(2, theme_color); // 描边宽度，使用主题色
            gradientDrawable.setColor(Color.TRANSPARENT); // 清空内部颜色，保持透明
        }
        // 设置文字颜色为主题色
        glTextView.setTextColor(theme_color);
    }

}
