/*
 * Shows one candidate-menu item whose label may contain emoji, with an icon, an animation image
 * and an optional badge view held through a weak reference. bind converts the title through the
 * emoji scene, stores the red-point and checked flags, and themes the item when a live theme is
 * known. refreshTheme then builds the tinted icon, animation and background drawables. As an
 * EmojiKeyProvider, the item counts as available only when it has a key and RedPointManager says
 * its red point should show. That answer drives the badge visibility on attach and in setViewRef,
 * and gates consumeRedPoint and reportExposure.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import util.ColorAlphaUtils;
import util.ColorStateUtils;

import app.util2.ViewUtils2;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.emoji.GLEmojiTextView;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.emoji.EmojiKeyProvider;
import app.emoji.filter.EmojiScene;
import app.ui.color.TintedDrawableLite;
import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import ui.redpoint.RedPointItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubCandidateItemView extends GLLinearLayout implements ThemeManager.ThemeChangeListener,
        EmojiKeyProvider {

    private GLImageView iconView;

    private GLImageView animView;

    private GLEmojiTextView labelView;

    /**
     * Copied from the bound item; redPointVisible takes precedence over checked when the icon tint
     * is chosen.
     */
    private boolean redPointVisible;

    private boolean checked;

    private Drawable iconDrawable;

    private ThemeConfig theme;

    /**
     * Red-point key set through setKey; while it is null, isAvailable returns false and every
     * red-point action is skipped.
     */
    private String key;

    /**
     * The badge view is held weakly so this item does not keep it alive; it can read back null
     * later, which attach and consumeRedPoint check.
     */
    private WeakReference<GLView> viewRef;

    public SubCandidateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCandidateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A single-entry ColorStateList with an empty state set matches every state, so the icon gets
     * one flat tint; the icon view is marked selected as well.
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

        ThemeManager.getInstance().addListener(this, true);
        // Availability is checked again on every attach, so a red point cleared since the last
        // attach hides the badge the next time the item is shown.
        if (viewRef != null) {
            GLView viewRefView = viewRef.get();
            if (viewRefView != null) {
                if (isAvailable(getContext())) {
                    viewRefView.setVisibility(View.VISIBLE);
                } else {
                    viewRefView.setVisibility(View.GONE);
                }
            }
        }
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
        animView = (GLImageView) findViewById(R.id.anim);
        labelView = (GLEmojiTextView) findViewById(R.id.label);
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme == null || theme == this.theme)
            return;
        this.theme = theme;
        refreshTheme();
    }

    public void bind(RedPointItem item) {
        iconDrawable = item.getIcon(getContext());
        // An emoji title gets a trailing space before conversion, so a lone emoji becomes that
        // emoji plus one space. If the converted text is empty, the raw title is shown instead.
        EmojiScene emojiScene = EmojiConvenient.getInstance().loadAndGetProvider(getContext());
        String source = item.getTitle(getContext());
        Spannable spanned;
        if (EmojiSpans.isEmoji(emojiScene, source)) {
            spanned = EmojiSpans.toSpannable(emojiScene, source + " ");
        } else {
            spanned = EmojiSpans.toSpannable(emojiScene, source);
        }
        labelView.setText(!TextUtils.isEmpty(spanned) ? spanned : source);
        ViewUtils2.autoFitText(labelView);
        redPointVisible = item.isRedPointVisible();
        checked = item.isChecked();
        // Theming is skipped when no theme has arrived or the stored one is recycled; a later
        // onThemeChanged2 with a different config applies it.
        if (theme != null && !theme.isRecycled()) {
            refreshTheme();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Stores the badge weakly and sets its visibility at once from isAvailable.
     */
    public void setViewRef(GLView gv) {
        this.viewRef = new WeakReference<>(gv);
        if (isAvailable(getContext())) {
            viewRef.get().setVisibility(View.VISIBLE);
        } else {
            viewRef.get().setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the red point should show: it clears the red point under this item's key,
     * logs an event with the key, then hides the badge if it is still referenced.
     */
    public void consumeRedPoint(Context context) {
        if (isAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticManager2.sendEvent(200198, getKey());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs an exposure event with the key only while the red point is due.
     */
    public void reportExposure() {
        if (isAvailable(getContext())) {
            StatisticManager2.sendEvent(200197, getKey());
        }
    }

    /**
     * Needs a non-null theme; the label text uses the same setting_icon_color as the red-point
     * tint.
     */
    public void refreshTheme() {
        int color = theme.getColor("convenient", "setting_icon_color");
        if (labelView != null) {
            labelView.setTextColor(color);
        }
        // The icon and background work runs only when both the icon and the anim views were found
        // in the layout.
        if (iconView != null && animView != null) {
            if (redPointVisible) {
                applyTint(color);
            } else if (checked) {
                ColorStateList colors = theme.getColorStateList("convenient", "setting_icon_selected_color");
                int selectedColor = colors.getColorForState(new int[]{android.R.attr.state_selected}, 0);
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
            // The animation image shows the untinted icon, with a color filter set to the tab
            // pressed color.
            animView.setImageDrawable(iconDrawable);


            // This tab-tint drawable replaces the icon image chosen by the branches above,
            // whatever the red-point or checked state.
            ColorStateList tabColors = theme.getColorStateList("convenient", "tab_icon_color");

            int pressedColor = tabColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
            animView.setColorFilter(pressedColor);
            ColorStateList tabTint = ColorStateUtils.pressedColorStateList(tabColors.getColorForState(new int[]{}, -1), pressedColor);
            TintedDrawableLite iconTintedDrawableLite = new TintedDrawableLite(iconDrawable, tabTint);
            iconView.setImageDrawable(iconTintedDrawableLite);


            // Background of the whole item: a rounded drawable tinted with
            // setting_icon_background_color, paired with that color at a 0.12 alpha factor in a
            // pressed-state list.
            Drawable drawable = getResources().getDrawable(R.drawable.background_white_corners_4dp);
            int iconColor = theme.getColor("convenient", "setting_icon_background_color");
            int alphaColor = ColorAlphaUtils.applyAlpha(iconColor, 0.12f);
            ColorStateList colorStateList = ColorStateUtils.pressedColorStateList(iconColor, alphaColor);
            TintedDrawableLite tintedDrawableLite = new TintedDrawableLite(drawable, colorStateList);
            setBackgroundDrawable(tintedDrawableLite);
        }
    }

    //EmojiKeyProvider
    @Override
    public boolean isAvailable(Context context) {
        // Available means a non-null key whose red point RedPointManager still wants shown.
        String key = getKey();
        return key != null && RedPointManager.getInstance().shouldShowRedPoint(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }
}
