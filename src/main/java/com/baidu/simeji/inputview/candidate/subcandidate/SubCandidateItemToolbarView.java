/*
 * Draws one toolbar item: an icon on an oval background, a text label, a background circle, and a
 * select mark inside a frame whose visibility the owner toggles. bind stores the item's icon,
 * title, red-point flag and checked flag. refreshTheme turns those, with the current ThemeConfig,
 * into tinted drawables. bind calls refreshTheme only when a theme has already arrived; otherwise
 * onThemeChanged2 calls it. The view registers for theme changes on attach and unregisters on
 * detach.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import util.ColorAlphaUtils;
import util.ColorStateUtils;

import app.util2.ViewUtils2;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ui.color.TintedDrawableLite;
import ui.redpoint.RedPointItem;

import java.util.ArrayList;
import java.util.List;

public class SubCandidateItemToolbarView extends GLLinearLayout implements ThemeManager.ThemeChangeListener {

    private GLImageView iconView;

    private GLTextView labelView;

    private GLImageView circleView;

    private GLImageView selectView;

    private GLFrameLayout selectLayout;

    /**
     * Flags copied from the bound item. checkedSelected holds the red-point visibility and takes
     * precedence over checked in refreshTheme.
     */
    private boolean checked;

    private boolean checkedSelected;

    /**
     * Untinted icon from the last bind; refreshTheme wraps it in tinted drawables, so bind must
     * run before that drawable is used.
     */
    private Drawable iconDrawable;

    /**
     * Starts true and is not reassigned in this class; while it is true, refreshTheme replaces the
     * icon image with a tab-color tint.
     */
    private boolean useTabTint = true;

    private ThemeConfig theme;

    public SubCandidateItemToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCandidateItemToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a ColorStateList with one entry whose state set is empty, which matches every state,
     * so the icon gets the same tint pressed or not. The icon view is also marked selected.
     */
    private void applyTint(int tintColor) {
        List<int[]> states = new ArrayList<>();
        states.add(new int[]{});
        List<Integer> colors = new ArrayList<>();
        colors.add(tintColor);
        int[][] _states = new int[states.size()][];
        for (int i = 0; i < states.size(); i++) {
            _states[i] = states.get(i);
        }
        int[] _colors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            _colors[i] = colors.get(i);
        }
        ColorStateList tint = new ColorStateList(_states, _colors);
        iconView.setSelected(true);
        TintedDrawableLite drawable = new TintedDrawableLite(iconDrawable, tint);
        iconView.setImageDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with removeListener in onDetachedFromWindow, so only attached items follow theme
        // changes.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (GLImageView) findViewById(R.id.icon);
        selectView = (GLImageView) findViewById(R.id.sub_select);
        labelView = (GLTextView) findViewById(R.id.label);
        circleView = (GLImageView) findViewById(R.id.sub_circle);
        selectLayout = (GLFrameLayout) findViewById(R.id.sub_select_layout);
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // Ignores null and the same config instance, so repeated callbacks skip the redraw.
        if (theme == null || theme == this.theme)
            return;
        this.theme = theme;
        refreshTheme();
    }

    /**
     * Stores the icon and flags, then themes the item only if a theme is known; otherwise the
     * first onThemeChanged2 applies them.
     */
    public void bind(RedPointItem item) {
        iconDrawable = item.getIcon(getContext());


        String title = item.getTitle(getContext());
        labelView.setText(title);
        ViewUtils2.autoFitText(labelView);
        checkedSelected = item.isRedPointVisible();
        checked = item.isChecked();

        if (theme != null) {
            refreshTheme();
        }
    }


    /**
     * True shows the select frame; false uses GONE, which also removes its space from the layout.
     */
    public void setSelectLayoutVisible(boolean b) {
        selectLayout.setVisibility(b? GLView.VISIBLE: GLView.GONE);
    }

    /**
     * Requires a non-null theme; bind and onThemeChanged2 call this only after the theme is set.
     */
    public void refreshTheme() {
        int color = theme.getColor("convenient", "setting_icon_color");
        if (labelView != null) {
            labelView.setTextColor(theme.getColor("convenient", "setting_icon_text_color"));
        }
        if (iconView != null) {
            // Icon tint precedence: a visible red point uses setting_icon_color, checked uses the
            // theme's selected-state color, and anything else shows the plain icon.
            if (checkedSelected) {
               applyTint(color);
            } else if (checked) {
                ColorStateList colors = theme.getColorStateList("convenient", "setting_icon_selected_color");
                // Reads the color for the selected state, or 0 when the list gives none for it.
                int selectedColor = colors.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                // Four named skin themes override the selected color with fixed values; any other
                // name keeps the theme's value.
                if (theme instanceof SkinTheme) {
                    String themeName = ((SkinTheme) theme).getThemeName2();
                    switch (themeName) {
                        case "technical":
                            selectedColor = Color.parseColor("#2cfed9");
                            break;
                        case "bubble":
                            selectedColor = Color.parseColor("#ffcc00");
                            break;
                        case "sweetpink":
                            selectedColor = Color.parseColor("#ff1679");
                            break;
                        case "shiba":
                            selectedColor = Color.parseColor("#fbc91e");
                            break;
                    }
                }
                applyTint(selectedColor);
            } else {
                iconView.setImageDrawable(iconDrawable);
            }
            // Because useTabTint starts true, this block runs after the branches above and its
            // drawable replaces the icon image they set; the setSelected(true) from applyTint
            // stays in effect.
            if(useTabTint) {
                ColorStateList tabColors = theme.getColorStateList("convenient", "tab_icon_color");

                // The pressed color is looked up for pressed plus enabled, and the normal color
                // for the empty state set, each with -1 as the fallback.
                int pressedColor = tabColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
                ColorStateList tabTint = ColorStateUtils.pressedColorStateList(tabColors.getColorForState(new int[]{}, -1), pressedColor);
                TintedDrawableLite iconTintedDrawableLite = new TintedDrawableLite(iconDrawable, tabTint);
                iconView.setImageDrawable(iconTintedDrawableLite);
            }

            // The oval behind the icon is tinted with setting_icon_background_color through a
            // pressed-state list that pairs it with the same color at a 0.12 alpha factor.
            Drawable drawable = getResources().getDrawable(R.drawable.background_toolbar_sub_candidate_oval);
            int iconColor = theme.getColor("convenient", "setting_icon_background_color");
            int alphaColor = ColorAlphaUtils.applyAlpha(iconColor, 0.12f);
            ColorStateList colorStateList = ColorStateUtils.pressedColorStateList(iconColor, alphaColor);
            TintedDrawableLite tintedDrawableLite = new TintedDrawableLite(drawable, colorStateList);
            iconView.setBackgroundDrawable(tintedDrawableLite);
        }
        // The circle gets one solid tint from the convenient background color, and the select mark
        // gets one from the candidate highlight color.
        if (circleView != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.background_toolbar_sub_candidate_oval);
            ColorStateList colorStateList = ColorStateUtils.solidColorStateList(theme.getColor("convenient", "background"));
            TintedDrawableLite tintedDrawableLite = new TintedDrawableLite(drawable, colorStateList);
            circleView.setBackgroundDrawable(tintedDrawableLite);
        }
        if (selectView != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.icn_sub_candidate_select);
            ColorStateList colorStateList = ColorStateUtils.solidColorStateList(theme.getColor("candidate", "highlight_color"));
            TintedDrawableLite tintedDrawableLite = new TintedDrawableLite(drawable, colorStateList);
            selectView.setImageDrawable(tintedDrawableLite);
        }
    }

}
