/*
 * Tab strip whose three tabs each send a key code (CODE_EMOJI, CODE_GIF or CODE_EMOTICON) as a
 * press and release through the IME's input settings. After each tap, and on attach, it marks the
 * tab matching the candidate controller's current view type as selected. Tab order and the
 * visibility of the GIF and britenix icons are decided each time the view is attached. The theme
 * listener is registered only for as long as the view is attached.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ui.color.TintedDrawable;
import app.util2.DisplayUtils;
import app.keyboard.util.AppInfoUtils;
import app.locale.SubtypeManager;
import app.keyboard.action.CandidateActionListener;

import prefs.MainProcessPrefs;

/**
 * Tab strip for switching between the emoji, GIF and britenix panels. It re-tints its icons when
 * the theme changes.
 */
public class EmojiTabView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeChangeListener {
    private ImageView tabEmoji;
    private View gifGroup;
    private ImageView tabGif;
    private View gifNewBadge;
    private View gifRedPoint;
    private ImageView tabBritenix;
    private View britenixGroup;
    private CandidateActionListener inputController;
    private Context context;

    public EmojiTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Captures the IME's input settings once, reading getIme() without a null check, so the view
     * must be created while the IME is present. Tablets get the _pad icons for all three tabs.
     */
    private void initViews(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_candidate_emoji_menu, this);
        inputController = InputViewSwitcher.getInstance().getIme().getInputSettings();
        tabEmoji = (ImageView) findViewById(R.id.iv_control_emoji);
        tabEmoji.setOnClickListener(this);
        gifGroup = findViewById(R.id.control_gif_group);
        tabGif = (ImageView) findViewById(R.id.control_gif);
        // GIF and britenix clicks are taken on their group views, and onClick matches these group
        // ids.
        gifGroup.setOnClickListener(this);
        gifNewBadge = findViewById(R.id.control_gif_new);
        gifRedPoint = findViewById(R.id.control_gif_red_point);
        tabBritenix = (ImageView) findViewById(R.id.control_britenix);
        britenixGroup = findViewById(R.id.control_britenix_group);
        britenixGroup.setOnClickListener(this);

        if (DisplayUtils.isTablet()) {
            tabEmoji.setImageResource(R.drawable.emoji_tab_emoji_pad);
            tabGif.setImageResource(R.drawable.emoji_tab_gif_pad);
            tabBritenix.setImageResource(R.drawable.emoji_tab_britenix_pad);
        }
    }

    /**
     * Called only on attach, so both GIF badges start hidden each time the strip appears.
     */
    private void hideGifBadges() {
        gifNewBadge.setVisibility(GONE);
        gifRedPoint.setVisibility(GONE);
    }

    /**
     * Selects the tab for the controller's current view type and logs that type as event 200407.
     * It then gives each unselected tab the theme's tab_background colour and a selected one 0, a
     * transparent background.
     */
    private void updateTabState() {
        CandidateViewManager candidateController = InputViewSwitcher.getInstance().getCandidateController();
        if (null != candidateController) {
            // view types: 7 emoji, 8 britenix, 12 gif
            tabEmoji.setSelected(candidateController.isViewType(7));
            gifGroup.setSelected(candidateController.isViewType(12));
            britenixGroup.setSelected(candidateController.isViewType(8));
            int viewType = candidateController.getViewType();
            switch (viewType) {
                case 7:
                    StatisticManager2.sendEvent(200407, "emoji");
                    break;
                case 8:
                    StatisticManager2.sendEvent(200407, "britenix");
                    break;
                case 12:
                    StatisticManager2.sendEvent(200407, "gif");
                    break;
            }
        }

        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (null != theme) {
            int bgColor = theme.getConfigColor("convenient", "tab_background");
            tabEmoji.setBackgroundColor(tabEmoji.isSelected() ? 0 : bgColor);
            // The GIF and britenix backgrounds are set on their group views but decided by the
            // icon's own selected state.
            gifGroup.setBackgroundColor(tabGif.isSelected() ? 0 : bgColor);
            britenixGroup.setBackgroundColor(tabBritenix.isSelected() ? 0 : bgColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow so the manager holds this listener
        // only while attached.
        ThemeManager.getInstance().addListener(this, true);
        hideGifBadges();
        // In a LinearLayout, bringToFront moves a child to the end, so these calls set the
        // left-to-right tab order. ja_JP puts britenix first.
        if ("ja_JP".equals(SubtypeManager.getCurrentSubtypeName())) {
            britenixGroup.bringToFront();
            tabEmoji.bringToFront();
            gifGroup.bringToFront();
        } else {
            tabEmoji.bringToFront();
            gifGroup.bringToFront();
            britenixGroup.bringToFront();
        }
        // In portrait with suggestions showing, the GIF and britenix icons become INVISIBLE,
        // keeping their space; onClick then ignores taps on those groups.
        boolean isPortrait = App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (InputViewSwitcher.getInstance().isSuggestionShowing() && isPortrait) {
            tabGif.setVisibility(View.INVISIBLE);
            tabBritenix.setVisibility(View.INVISIBLE);
        } else {
            tabGif.setVisibility(View.VISIBLE);
            tabBritenix.setVisibility(View.VISIBLE);
        }
        // Runs after order and visibility are set, so selection and backgrounds reflect the
        // current view type.
        updateTabState();
    }


    @Override
    public void onClick(View v) {
        // Each tab sends its code with onCodeInput followed by onReleaseKey, a press then a
        // release.
        int id = v.getId();
        if (id == R.id.iv_control_emoji) {
            StatisticManager2.onEvent(100029);
            inputController.onCodeInput(InputViewSwitcher.CODE_EMOJI, 0, 0, false);
            inputController.onReleaseKey(InputViewSwitcher.CODE_EMOJI, false);
        } else if (id == R.id.control_gif_group) {
            // GIF taps are ignored when the icon is INVISIBLE or GONE; britenix taps only when it
            // is INVISIBLE.
            if (tabGif.getVisibility() == View.INVISIBLE || tabGif.getVisibility() == View.GONE) {
                return;
            }
            // A tap while the red point is visible stores the hint preference as shown.
            if (gifRedPoint.getVisibility() == View.VISIBLE) {
                MainProcessPrefs.putBoolean(App.requireInstance(), "key_share_hahamoji_content_hint_shown", true);
            }
            StatisticManager2.onEvent(100104);
            inputController.onCodeInput(InputViewSwitcher.CODE_GIF, 0, 0, false);
            inputController.onReleaseKey(InputViewSwitcher.CODE_GIF, false);
        } else if (id == R.id.control_britenix_group) {
            if (tabBritenix.getVisibility() == View.INVISIBLE) {
                return;
            }
            StatisticManager2.onEvent(200192);
            inputController.onCodeInput(InputViewSwitcher.CODE_EMOTICON, 0, 0, false);
            inputController.onReleaseKey(InputViewSwitcher.CODE_EMOTICON, false);
        }
        // Refreshes selection and logs from the controller's view type after the key codes are
        // sent.
        updateTabState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * A null theme is ignored. Each icon is rebuilt from its drawable, choosing the _pad ones on
     * tablets as initViews does. It is then wrapped in a TintedDrawable with the theme's
     * tab_icon_color list.
     */
    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null) {
            Resources resources = context.getResources();
            final boolean isTablet = DisplayUtils.isTablet();
            Drawable drawableEmoji = resources.getDrawable(isTablet ? R.drawable.emoji_tab_emoji_pad :
                    R.drawable.skin_default_keyboard_icon_emoji);
            ColorStateList colorList = theme.getColorStateList("convenient", "tab_icon_color");
            TintedDrawable tintedDrawable = new TintedDrawable(drawableEmoji, colorList);
            tabEmoji.setImageDrawable(tintedDrawable);

            Drawable drawableGif = resources.getDrawable(isTablet ? R.drawable.emoji_tab_gif_pad : R
                    .drawable.candidate_black_gif);
            TintedDrawable tintedGifDrawable = new TintedDrawable(drawableGif, colorList);
            tabGif.setImageDrawable(tintedGifDrawable);

            // Finds the same view by the id initViews used.
            tabBritenix = (ImageView) findViewById(R.id.control_britenix);
            Drawable britenixIcon = resources.getDrawable(isTablet ? R.drawable.emoji_tab_britenix_pad : R.drawable.candidate_default_britenix);
            TintedDrawable tintedBritenixIcon = new TintedDrawable(britenixIcon, colorList);
            tabBritenix.setImageDrawable(tintedBritenixIcon);
        }
    }
}
