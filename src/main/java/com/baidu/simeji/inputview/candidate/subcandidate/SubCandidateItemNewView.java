/*
 * A row in the sub-candidate panel that shows an icon, an emoji-capable label, an optional switch
 * icon and an optional red-point badge. setCandidateItem copies the title, icon and filter/checked
 * flags from a CandidateItem. refreshIcons then colours the label and tints the icons from the
 * Theme that arrives through onThemeChanged, which is registered while the view is attached. The
 * child views are looked up in onFinishInflate, so setCandidateItem only works after inflation.
 * The switch, theme-change and checked/filter setters only store flags, which take effect at the
 * next refreshIcons.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.simeji.common.redpoint.RedPointable;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.util.ViewUtils;
import com.baidu.simeji.inputview.candidate.model.item.CandidateItem;
import com.baidu.simeji.inputview.convenient.emoji.EmojiTextView;
import com.baidu.simeji.inputview.convenient.emoji.engine.EmojiEngine;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.theme.NamedTheme;
import com.baidu.simeji.theme.Theme;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.widget.TintedDrawable;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubCandidateItemNewView extends LinearLayout implements RedPointable, ThemeManager.ThemeListener {
    private Drawable iconDrawable;
    private ImageView icon;
    private ImageView switchIcon;
    private EmojiTextView label;

    private boolean filter;
    private boolean checked;

    private Theme theme;
    private String key;

    /**
     * Holds the badge view weakly, so this row does not keep it alive; each use must check get()
     * for null.
     */
    private WeakReference<View> redPointView;

    private boolean showSwitch;
    private boolean switchOn;
    /**
     * Defaults to true, so unless setThemeChange(false) is called, refreshIcons ends by re-tinting
     * the icon with the theme's tab_icon_color.
     */
    private boolean themeChanged = true;

    public SubCandidateItemNewView(Context context) {
        super(context);
    }

    public SubCandidateItemNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubCandidateItemNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.icon);
        switchIcon = (ImageView) findViewById(R.id.sub_switch);
        label = (EmojiTextView) findViewById(R.id.label);
    }

    public void setCandidateItem(CandidateItem item) {
        iconDrawable = item.getIcon(getContext());
        EmojiEngine emojiEngine = EmojiManager.getInstance().getEmojiEngine(getContext());
        String text = item.getTitle(getContext());
        // The argument is a regex, so the split is on a literal pipe; joining the parts drops
        // every pipe, e.g. "a|b" becomes "ab".
        String[] sources = text.split("\\|");
        StringBuffer buffer = new StringBuffer();
        for (String ss : sources) {
            buffer.append(ss);
        }

        String sss = buffer.toString();
        CharSequence newcs;
        // When the engine reports that the joined text needs a trailing space, one space is
        // appended before the emoji conversion.
        if (EmojiUtils.needsTrailingSpace(emojiEngine, sss)) {
            newcs = EmojiUtils.toEmojiText(emojiEngine, sss + " ");
        } else {
            newcs = EmojiUtils.toEmojiText(emojiEngine, sss);
        }

        // If the conversion yields nothing, the raw title is shown, pipes included.
        label.setText(TextUtils.isEmpty(newcs) ? text : newcs);

        ViewUtils.adjustTextView(label);

        filter = item.isFilter();
        checked = item.isChecked();
        // theme stays null until the first onThemeChanged, and refreshIcons dereferences it, so
        // icons are only refreshed here once a theme has arrived.
        if (theme != null) {
            refreshIcons();
        }
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Only stores the flag; the icon keeps its look until refreshIcons runs.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getFilter() {
        return filter;
    }

    public void setFilterEnabled(boolean enabled) {
        filter = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregisterListener in onDetachedFromWindow. The badge is re-evaluated on
        // every attach, so a red point marked read while detached shows as hidden.
        ThemeManager.getInstance().registerListener(this, true);
        if (redPointView != null) {
            View red = redPointView.get();
            if (red != null) {
                if (hasRedPoint(getContext())) {
                    red.setVisibility(View.VISIBLE);
                } else {
                    red.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The identity check means the same Theme instance delivered twice triggers no refresh,
        // but a new instance does.
        if (theme != null && theme != this.theme) {
            this.theme = theme;
            refreshIcons();
        }
    }

    public void refreshIcons() {
        // Requires theme to be non-null; callers go through onThemeChanged or the guard in
        // setCandidateItem.
        int defColor = theme.getColor("convenient", "setting_icon_color");
        if (label != null) {
            label.setTextColor(theme.getColor("convenient", "setting_icon_text_color"));
        }
        if (icon != null) {
            // filter takes priority over checked: with both true the icon gets defColor, not the
            // selected colour.
            if (filter) {
                applySelectedColor(defColor);
            } else if (checked) {
                ColorStateList colorStateList = theme.getColorStateList("convenient", "setting_icon_selected_color");
                // Takes the colour for the selected state, or 0 if the list has no match.
                int selectedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                // For these named themes, the selected colour from the theme is replaced by a
                // fixed colour.
                if (theme instanceof NamedTheme) {
                    switch (((NamedTheme) theme).getName()) {
                        case "shiba":
                            selectedColor = Color.parseColor("#fbc91e");
                            break;
                        case "bubble":
                            selectedColor = Color.parseColor("#ffcc00");
                            break;
                        case "technical":
                            selectedColor = Color.parseColor("#2cfed9");
                            break;
                        case "sweetpink":
                            selectedColor = Color.parseColor("#ff1679");
                            break;
                    }
                }
                applySelectedColor(selectedColor);
            } else {
                icon.setImageDrawable(iconDrawable);
            }

            // When true, this replaces whatever drawable the branches above set with a two-colour
            // tint from tab_icon_color: the pressed-and-enabled colour and the wildcard default,
            // each falling back to -1.
            if (themeChanged) {
                ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_icon_color");
                int selected = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
                int defaultColor = colorStateList.getColorForState(StateSet.WILD_CARD, -1);
                ColorStateList iconColor = ColorStateUtils.create(defaultColor, selected);
                TintedDrawable tintedDrawable = new TintedDrawable(iconDrawable, iconColor);
                icon.setImageDrawable(tintedDrawable);

                // The switch gets one colour only: the pressed/enabled colour when on, the default
                // colour when off. This path only ever makes it VISIBLE and never hides it.
                if (showSwitch) {
                    Drawable drawable = getResources().getDrawable(switchOn ? R.drawable.icn_sub_candidate_open : R.drawable.icn_sub_candidate_close);
                    selected = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
                    defaultColor = colorStateList.getColorForState(StateSet.WILD_CARD, -1);
                    iconColor = ColorStateUtils.create(switchOn ? selected : defaultColor);
                    tintedDrawable = new TintedDrawable(drawable, iconColor);
                    switchIcon.setImageDrawable(tintedDrawable);

                    switchIcon.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Builds a one-entry ColorStateList whose empty state set matches every state, so the icon is
     * tinted selectedColor whatever its state; the icon is also marked selected.
     */
    private void applySelectedColor(int selectedColor) {
        List<int[]> stateList = new ArrayList<>();
        stateList.add(new int[0]);
        List<Integer> colorList = new ArrayList<>();
        colorList.add(selectedColor);

        int[][] states = new int[stateList.size()][];
        int[] colors = new int[states.length];
        for (int i = 0; i < colorList.size(); i++) {
            states[i] = stateList.get(i);
            colors[i] = colorList.get(i);
        }

        ColorStateList colorStateList = new ColorStateList(states, colors);
        icon.setSelected(true);
        TintedDrawable tintedDrawable = new TintedDrawable(iconDrawable, colorStateList);
        icon.setImageDrawable(tintedDrawable);
    }

    /**
     * Only replaces the stored drawable; it is shown at the next setCandidateItem-free
     * refreshIcons call.
     */
    public void setIconDrawble(int resid) {
        iconDrawable = getResources().getDrawable(resid);
    }

    @Override
    public boolean hasRedPoint(Context context) {
        String key = getKey();
        // With no key set, the row never has a red point.
        return key != null && RedPointManager.getInstance().isRedPoint(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Does nothing unless a red point is pending. Otherwise it marks the key read, records
     * statistic event 200198 with the key, and hides the badge if it is still referenced.
     */
    public void clickRedPoint(Context context) {
        if (hasRedPoint(context)) {
            RedPointManager.getInstance().markRead(context, getKey());

            StatisticManager.onEvent(200198, getKey());

            if (redPointView != null && redPointView.get() != null) {
                redPointView.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visibility is applied at once from the current red-point state, and applied again on each
     * attach.
     */
    public void setRedPointView(View redPointView) {
        this.redPointView = new WeakReference<>(redPointView);
        if (hasRedPoint(getContext())) {
            this.redPointView.get().setVisibility(VISIBLE);
        } else {
            this.redPointView.get().setVisibility(GONE);
        }
    }

    public void setShowSwitch(boolean show) {
        showSwitch = show;
    }

    public void setSwitchOn(boolean on) {
        switchOn = on;
    }

    public void setThemeChange(boolean enable) {
        themeChanged = enable;
    }
}
