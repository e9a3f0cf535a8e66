/*
 * Builds the mushroom settings entry grid: a scroll view of twelve SubCandidateItemView entries.
 * Some entries act at once (toggle the number row, commit share text, open settings or web
 * search). Others swap the grid for a sub-panel inflated from a layout. onFinishInflate fills the
 * items array in the same index order as the labels and icons arrays, and onAttachedToWindow
 * rebinds them and sets red points, visibility and the themed background on each attach.
 * animatePanel swaps the grid and the panel field inside this frame with paired slide animators,
 * all cancelled before each new swap, while theme callbacks registered on attach and removed on
 * detach keep the background in step.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLScrollView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.minovik.business.WebSearchActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import com.facemoji.lite.indian.R;

import app.util2.DeviceUtils;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;

import app.debug.MonkeyHooks;

import prefs.MainProcessPrefs;
import prefs.UserPreference;

import ui.redpoint.BasicRedPointItem;

import action.ActionDispatcher;

import util.ToastUtils;

import app.fontsize.FontSizeDialog;
import input.font.FontManager;
import app.input.InputActionHandler;
import app.launch.InputViewLauncher;
import app.locale.SubtypeManager;
import abtest.AbTestManager;
import candidate.holder.LocaleShareContent;
import gdpr.GdprDialogProvider;
import gdpr.ShareStatusPrefs;

/**
 * Acts as the click listener for every entry and as a theme change and theme recovery callback,
 * both of which only update this view's background.
 */
public class CandidateMushroomSettingsEntryView extends GLFrameLayout implements GLView.OnClickListener, ThemeManager.ThemeChangeListener, ThemeRecoverCallbackManager.ThemeRecoverCallback {
    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Entry titles, parallel to icons and items by index (0 themes … 11 share). Field initializers
     * run after the super constructor returns, so getContext() is already set here.
     */
    private final String[] labels = new String[] {
            getContext().getString(R.string.item_text_themes),
            getContext().getString(R.string.item_text_clipboard),
            getContext().getString(R.string.item_text_font),
            getContext().getString(R.string.item_text_language),
            getContext().getString(R.string.translate_normal),
            getContext().getString(R.string.item_text_number),
            getContext().getString(R.string.item_text_size),
            getContext().getString(R.string.item_text_sound_vibration),
            getContext().getString(R.string.item_text_font_size),
            getContext().getString(R.string.item_text_search),
            getContext().getString(R.string.item_text_settings),
            getContext().getString(R.string.item_setting_text_share)};

    /**
     * Icon resources matched to labels by index; both arrays must stay the same length and order
     * as the items array filled in onFinishInflate.
     */
    private final int[] icons = new int[] {
            R.drawable.icn_mushroom_theme,
            R.drawable.icn_mushroom_clipboard,
            R.drawable.icn_font,
            R.drawable.icn_language,
            R.drawable.icn_translate,
            R.drawable.selector_icon_num,
            R.drawable.icn_size,
            R.drawable.ic_sub_candidate_volume,
            R.drawable.icn_font_size,
            R.drawable.icn_serach,
            R.drawable.icn_setting,
            R.drawable.selector_icon_share};

    /**
     * Last theme passed to onThemeChanged2; stays null until that callback runs, in which case
     * onAttachedToWindow leaves the background untouched.
     */
    private ThemeConfig theme;
    /**
     * Sub-panel currently shown in place of the scroll view; null while the entry grid is showing.
     */
    private GLView panel;
    /**
     * Scrolling grid of entries, found by id in onFinishInflate and moved out of and back into
     * this frame by animatePanel.
     */
    private GLScrollView scrollView;
    /**
     * Built only on the return-to-grid path: restoreAnimator brings the scroll view back,
     * dismissAnimator slides the panel away.
     */
    private Animator restoreAnimator, dismissAnimator;
    private SimejiIME ime;
    /**
     * Cached number-row state, read from UserPreference on each attach and flipped by the number
     * key entry.
     */
    private boolean numberRowEnabled;
    private SharedPreferences preferences;
    /**
     * Sized from labels.length (12) so every label and icon has a matching entry slot.
     */
    private SubCandidateItemView[] items = new SubCandidateItemView[labels.length];
    private SubCandidateItemView themesItem;
    private SubCandidateItemView clipboardItem;
    private SubCandidateItemView fontItem;
    private SubCandidateItemView languageItem;
    private SubCandidateItemView translateItem;
    private SubCandidateItemView numberKeyItem;
    private SubCandidateItemView sizeItem;
    private SubCandidateItemView fontSizeItem;
    private SubCandidateItemView soundVibrationItem;
    private SubCandidateItemView settingItem;
    private SubCandidateItemView shareItem;
    private SubCandidateItemView searchItem;
    /**
     * Built only on the open-panel path; while showAnimator runs, onClick ignores every tap.
     */
    private Animator showAnimator, hideAnimator;

    /**
     * Forces the clipboard entry visible whatever the inflated layout set.
     */
    private void initClipboardItem() {
        clipboardItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_clipboard);
        clipboardItem.setVisibility(GLView.VISIBLE);
    }

    /**
     * Ties the font entry to its red-point key and to the red-point child view, so reportExposure
     * and consumeRedPoint can act on it.
     */
    private void initFontItem() {
        fontItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_font);
        GLView view = fontItem.findViewById(R.id.symbol_category_red_point);
        fontItem.setKey("subcandidate_mushroom_font");
        fontItem.setViewRef(view);
    }

    /**
     * Same red-point wiring as the font entry, under the language key.
     */
    private void initLanguageItem() {
        languageItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_language);
        languageItem.setKey("subcandidate_mushroom_language");
        GLView view = languageItem.findViewById(R.id.symbol_category_red_point);
        languageItem.setViewRef(view);
    }

    /**
     * Same red-point wiring, under the settings key.
     */
    private void initSettingItem() {
        settingItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_setting);
        GLView view = settingItem.findViewById(R.id.symbol_category_red_point);
        settingItem.setKey("subcandidate_mushroom_more");
        settingItem.setViewRef(view);
    }

    /**
     * With show true, slides the panel up from below and moves the grid up and out; with show
     * false, slides the grid back down into place and moves the panel down and out. Every
     * transition runs 450 ms with the same ease-out curve.
     */
    private void animatePanel(boolean show) {
        // All four animators are cancelled first, so a panel opened straight after removePanel
        // stops the return animation that removePanel just started.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
        }
        if (restoreAnimator != null) {
            restoreAnimator.cancel();
        }

        // Without this reset, a view caught mid-animation would be re-added while still shifted or
        // faded.
        if (panel != null) {
            // Cancelling the animators does not reset translation & alpha
            panel.setTranslationY(0);
            panel.setAlpha(1f);
        }

        if (scrollView != null) {
            scrollView.setTranslationY(0);
            scrollView.setAlpha(1f);
        }

        if (show) {
            // The panel starts one input-view height below its place and ends at 0. The animator
            // has no target object; it is handed to ViewUtils2 together with the view.
            ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(null, "translationY", KeyboardSizeManager.getSizedInputHeight(getContext()), 0);
            panelAnimator.setDuration(450);
            panelAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Ease-out cubic, (t−1)^3+1: at t = 0.5 it gives −0.125 + 1 = 0.875, so half
                    // the time covers 87.5% of the distance.
                    return 1f * ((input / 1f - 1) * (input / 1f - 1) * (input / 1f - 1) + 1f) + 0;
                }
            });
            showAnimator = panelAnimator;
            // On devices matched by isSm9650Device the views are swapped at once with no
            // animation, and the built animators are never started.
            if (DeviceUtils.isSm9650Device()) {
                // Height is the total keyboard height minus its bottom padding; for example 800 −
                // 40 gives 760 px, with width set to the last keyboard width.
                ViewUtils2.setSingleViewWithParams(this, panel, new GLViewGroup.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(getContext()), KeyboardSizeManager.getTotalKeyboardHeight(getContext()) - KeyboardSizeManager.getBottomPadding(getContext())));
            } else {
                ViewUtils2.replaceWithAnimation(this, panel, showAnimator, new GLViewGroup.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(getContext()), KeyboardSizeManager.getTotalKeyboardHeight(getContext()) - KeyboardSizeManager.getBottomPadding(getContext())));
            }

            // The grid leaves upward by the same input height the panel rises from below, fading
            // from 0.7 to 0 as it goes.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, -KeyboardSizeManager.getSizedInputHeight(getContext()));
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.7f, 0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translateAnimator, alphaAnimator);
            animatorSet.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1f * ((input / 1f - 1) * (input / 1f - 1) * (input / 1f - 1) + 1f) + 0;
                }
            });
            animatorSet.setDuration(450);
            hideAnimator = animatorSet;
            if (DeviceUtils.isSm9650Device()) {
                ViewUtils2.removeView2(scrollView);
            } else {
                ViewUtils2.animateAndRemove(scrollView, hideAnimator);
            }
        } else {
            // Return path: the grid comes back from one input height above, fading in from 0.1 to
            // full.
            Animator scrollViewTranslateAnimator = ObjectAnimator.ofFloat(null, "translationY", -KeyboardSizeManager.getSizedInputHeight(getContext()), 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.1f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scrollViewTranslateAnimator, alphaAnimator);
            animatorSet.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1f * ((input / 1f - 1) * (input / 1f - 1) * (input / 1f - 1) + 1f) + 0;
                }
            });
            animatorSet.setDuration(450);
            restoreAnimator = animatorSet;
            if (DeviceUtils.isSm9650Device()) {
                // Same full-keyboard layout params as the open path, so the grid fills the frame
                // exactly as before.
                ViewUtils2.setSingleViewWithParams(this, scrollView, new GLViewGroup.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(getContext()), KeyboardSizeManager.getTotalKeyboardHeight(getContext()) - KeyboardSizeManager.getBottomPadding(getContext())));
            } else {
                ViewUtils2.replaceWithAnimation(this, scrollView, restoreAnimator, new GLViewGroup.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(getContext()), KeyboardSizeManager.getTotalKeyboardHeight(getContext()) - KeyboardSizeManager.getBottomPadding(getContext())));
            }

            // The panel leaves downward, mirroring how it came in, and is removed once the move
            // ends (or at once on the matched devices).
            ObjectAnimator panelTranslateAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, KeyboardSizeManager.getSizedInputHeight(getContext()));
            dismissAnimator = panelTranslateAnimator;
            dismissAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1f * ((input / 1f - 1) * (input / 1f - 1) * (input / 1f - 1) + 1f) + 0;
                }
            });
            dismissAnimator.setDuration(450);
            if (DeviceUtils.isSm9650Device()) {
                ViewUtils2.removeView2(panel);
            } else {
                ViewUtils2.animateAndRemove(panel, dismissAnimator);
            }
        }
    }

    /**
     * Runs on every attach: it resets to the grid, rebinds all entries, then sets search and
     * translate visibility and the background from the current theme.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshed on each attach because the IME instance is read from InputViewSwitcher rather
        // than kept across detaches.
        ime = InputViewSwitcher.getInstance().getIme();
        preferences = PreferenceManager.getDefaultSharedPreferences(App.requireInstance());
        numberRowEnabled = UserPreference.getBoolean(App.requireInstance().getApplicationContext(), "key_number_row_enabled", false);
        // Paired with the removals in onDetachedFromWindow, so the listeners live only while the
        // view is attached.
        ThemeManager.getInstance().addListener(this, true);
        ThemeRecoverCallbackManager.getInstance().addCallback(this);
        // A panel left open from an earlier attach is dropped without animation, so the view
        // always reappears on the entry grid.
        if (panel != null) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (dismissAnimator != null) {
                dismissAnimator.cancel();
            }
            if (restoreAnimator != null) {
                restoreAnimator.cancel();
            }

            if (panel != null) {
                // Cancelling the animators does not reset translation & alpha
                panel.setTranslationY(0);
                panel.setAlpha(1f);
            }

            if (scrollView != null) {
                scrollView.setTranslationY(0);
                scrollView.setAlpha(1f);
            }

            // Puts the grid back in the frame with the full-keyboard params, then removes the
            // panel.
            ViewUtils2.replaceView(this, scrollView, new GLViewGroup.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(getContext()), KeyboardSizeManager.getTotalKeyboardHeight(getContext()) - KeyboardSizeManager.getBottomPadding(getContext())));
            ViewUtils2.removeView2(panel);
            panel = null;
        }
        // Rebuilds each entry's display item. Index 4 (translate) here takes its label as the
        // constructor title, and the others take an empty title plus a custom title, the reverse
        // of the split in onFinishInflate.
        for (int i = 0; i < labels.length; i++) {
            BasicRedPointItem item;
            if (i == 4) {
                item = new BasicRedPointItem(labels[i], icons[i]);
            } else {
                item = new BasicRedPointItem("", icons[i]);
                item.setCustomTitle(labels[i]);
            }
            // Only the number key entry is marked selected, reflecting whether the number row is
            // on.
            if (items[i] == numberKeyItem) {
                items[i].setSelected(numberRowEnabled);
            }
            // Every entry but share gets its red point turned on for the new item.
            if (items[i] != shareItem) {
                item.setRedPointVisible(true);
            }
            item.setChecked(false);
            items[i].setOnClickListener(this);
            items[i].bind(item);
        }
        // Exposure is reported only for the three entries that carry red-point keys.
        languageItem.reportExposure();
        fontItem.reportExposure();
        settingItem.reportExposure();
        // The translate entry shows only when InputViewSwitcher allows emoji search; otherwise it
        // takes no space.
        if (InputViewSwitcher.getInstance().canShowEmojiSearch()){
            translateItem.setVisibility(GLView.VISIBLE);
        } else {
            translateItem.setVisibility(GLView.GONE);
        }
        // A field counts as a password field only when its editor belongs to this app's own
        // package; password fields in other apps leave search enabled.
        boolean isPasswordField = false;
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            EditorInfo edit = ime.getCurrentInputEditorInfo();
            if (edit != null && edit.packageName.equals(getContext().getPackageName()) && InputTypeUtils.isPasswordField(edit)) {
                isPasswordField = true;
            }
        }
        // The web search switch defaults to on when the preference was never written.
        boolean isWebSearchSwitchOn = UserPreference.getBoolean(App.requireInstance(), "key_web_search_main_switch", true);
        boolean isNeedRemoveCommercializationSearch = AbTestManager.getInstance().isSearchOut();
        // With the search-out experiment on, search also needs theme type 3 or 4: for example type
        // 2 hides it even with the switch on and no password field.
        boolean isSupportedThemeType = ThemeManager.getInstance().getThemeType() == 3 || ThemeManager.getInstance().getThemeType() == 4;
        boolean isSearchEnable = !isPasswordField && isWebSearchSwitchOn;
        if (isNeedRemoveCommercializationSearch) {
            searchItem.setVisibility(isSupportedThemeType && isSearchEnable ? GLView.VISIBLE : GLView.GONE);
        } else {
            searchItem.setVisibility(isSearchEnable ? GLView.VISIBLE : GLView.GONE);
        }

        // If the current theme has no convenient background and is a zip custom theme, the skin is
        // recovered and the background is applied when recovery ends.
        if (theme != null) {
            Drawable background = theme.getDrawable("convenient", "background");
            if (background != null) {
                setBackgroundDrawable(null);
                setBackgroundDrawable(background);
            } else {
                if (theme instanceof ZipCustomTheme) {
                    ZipCustomTheme customTheme = (ZipCustomTheme) theme;
                    customTheme.recoverSkin(new ZipCustomTheme.ThemeRecoverCallback() {
                        @Override
                        public void onRecoverStart(ThemeConfig theme) {
                            StatisticManager2.onEvent(102065);
                            StatisticManager2.onEvent(102066);
                        }

                        @Override
                        public void onRecoverEnd(ThemeConfig theme) {
                            // Reads the theme field again rather than the callback argument, and
                            // only replaces the background when a drawable now exists.
                            Drawable b = CandidateMushroomSettingsEntryView.this.theme.getDrawable("convenient", "background");
                            if (b != null) {
                                StatisticManager2.onEvent(102067);
                                setBackgroundDrawable(null);
                                setBackgroundDrawable(b);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Panel entries swap the grid for an inflated sub-panel, and the other entries act directly.
     * All taps are dropped while the show animation is still running.
     */
    @Override
    public void onClick(GLView view) {
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        switch (view.getId()) {
            case R.id.sub_candidate_themes:
                StatisticManager2.onEvent(102005);
                InputViewSwitcher.getInstance().showMushroomText(getResources().getString(R.string.item_text_themes));
                // Any open panel is dismissed and the field cleared before the new panel is
                // inflated and animated in.
                removePanel();
                panel = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_theme, null);
                animatePanel(true);
                break;
            case R.id.sub_candidate_clipboard:
                StatisticManager2.onEvent(100708);
                InputViewSwitcher.getInstance().showMushroomText(getResources().getString(R.string.item_text_clipboard));
                removePanel();
                panel = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_cursor, null);
                animatePanel(true);
                // The clipboard-shown notice is sent after the panel starts animating in.
                ActionDispatcher.getInstance().onClipboardShown();
                break;
            case R.id.sub_candidate_font:
                // Opening the entry clears its red point under the key set in initFontItem.
                fontItem.consumeRedPoint(getContext());
                StatisticManager2.onEvent(100275);
                InputViewSwitcher.getInstance().showMushroomText(getResources().getString(R.string.item_text_font));
                removePanel();
                panel = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_font, this, false);
                // Each font's name written in it; a tap picks it for the letters typed next.
                for (int i = 0; i < FontManager.getInstance().getFontCount(); i++) {
                    // Final copy of the loop index, needed so the row's click listener can capture
                    // it.
                    final int font = i;
                    // Each row is added to the panel's font_list at full width and 36 dp high.
                    GLTextView row = new GLTextView(getContext());
                    row.setText(FontManager.getInstance().convertFont(FontManager.getInstance().getFontName(i), i));
                    row.setGravity(Gravity.CENTER);
                    row.setOnClickListener(new GLView.OnClickListener() {
                        @Override
                        public void onClick(GLView v) {
                            // Stores the chosen index and returns to the keyboard view.
                            UserPreference.putInt(getContext(), "key_cool_font_index", font);
                            InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
                        }
                    });
                    ((GLViewGroup) panel.findViewById(R.id.font_list)).addView(row, GLViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 36));
                }
                animatePanel(true);
                break;
            case R.id.sub_candidate_sound_vibration:
                StatisticManager2.onEvent(100920);
                InputViewSwitcher.getInstance().showMushroomText(getContext().getString(R.string.item_text_sound_vibration));
                removePanel();
                panel = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_sound_vibration, this,
                        false);
                animatePanel(true);
                break;
            case R.id.sub_candidate_language:
                languageItem.consumeRedPoint(getContext());
                StatisticManager2.onEvent(100172);
                InputViewSwitcher.getInstance().showMushroomText(getResources().getString(R.string.item_text_language));
                removePanel();
                panel = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_language, this, false);
                animatePanel(true);
                break;
            case R.id.sub_candidate_number_key:
                // Height is read before the toggle so the emoji preview can be moved by the change
                // in height.
                int previousHeightOfKeyboard = KeyboardSizeManager.getTotalKeyboardHeight(getContext());
                numberRowEnabled = !numberRowEnabled;
                StatisticManager2.onEvent(numberRowEnabled ? 100717 : 100718);
                // The new state is written to the default shared preferences, the version store
                // and UserPreference, which onAttachedToWindow reads back.
                preferences.edit().putBoolean("number_row", numberRowEnabled).apply();
                App.requireInstance().getVersionInfo().store.setEnabled(numberRowEnabled);
                if (numberRowEnabled){
                    // The dialog flag is set only when turning the row on; turning it off leaves
                    // the flag as it was.
                    MainProcessPrefs.putBoolean(App.requireInstance().getApplicationContext(), "key_show_number_row_dialog", true);
                }
                UserPreference.putBoolean(App.requireInstance().getApplicationContext(), "key_number_row_enabled", numberRowEnabled);
                // Theme listeners are notified; the switch back to the keyboard below rebuilds its
                // keys with or without the number row.
                ThemeManager.getInstance().notifyThemeListeners();
                StatisticManager2.sendEvent(200260, String.valueOf(numberRowEnabled));
                MonkeyHooks.setSugEnabled(true);
                StatisticManager2.onEvent(100354);
                // Only when the row is turned off, the preview gets the heights from before and
                // after the change, for example 900 then 820.
                if (!numberRowEnabled) {
                    int currentHeightOfKeyboard = KeyboardSizeManager.getTotalKeyboardHeight(getContext());
                    InputViewSwitcher.getInstance().updateEmojiPreview(previousHeightOfKeyboard, currentHeightOfKeyboard);
                }
                // Returning to the keyboard and then reporting a text change comes after all
                // preferences are written.
                InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
                InputViewSwitcher.getInstance().onTextChanged();
                break;
            case R.id.sub_candidate_size:
                StatisticManager2.onEvent(100289);
                // Size adjustment is handed to InputViewSwitcher; no panel is opened or removed
                // here.
                InputViewSwitcher.getInstance().showSizeAdjust();
                break;
            case R.id.sub_candidate_font_size:
                // The keyboard is shown first; in landscape a hint toast appears instead of the
                // font size dialog.
                InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
                if (DisplayUtils.isLandscape(App.requireInstance())) {
                    ToastUtils.showToast(R.string.font_size_portrait_hint);
                } else {
                    new FontSizeDialog(App.requireInstance()).show();
                }
                StatisticManager2.onEvent(100925);
                break;
            case R.id.sub_candidate_setting:
                settingItem.consumeRedPoint(getContext());
                StatisticManager2.onEvent(100231);
                // Entry code 7 is passed to the settings activity. NEW_TASK is required to start
                // an activity from a non-activity context, and CLEAR_TASK clears any task it
                // already has.
                Intent mainView = new Intent(getContext(), SkinIndexActivity.class);
                mainView.putExtra("extra_entry", 7);
                mainView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                InputViewLauncher.launch(getContext(), mainView);
                break;
            case R.id.sub_candidate_search:
                StatisticManager2.onEvent(100637);
                // Search opens at once when sharing is enabled; otherwise a consent dialog is
                // queued, and only accepting it opens search.
                if (ShareStatusPrefs.isShareEnabled()) {
                    startWebSearch();
                } else {
                    // Without an IME or its state helper, the dialog is not shown and the tap only
                    // logs its event.
                    if (ime != null && ime.stateHelper != null) {
                        ime.stateHelper.showTask(new GdprDialogProvider(ime, new GdprDialogProvider.Listener() {
                            @Override
                            public void onShow() {
                                // do nothing.
                            }

                            @Override
                            public void onReject() {
                                // do nothing.
                            }

                            @Override
                            public void onAccept() {
                                startWebSearch();
                            }
                        }, GdprDialogProvider.searchIconKey));
                    }
                }
                break;
            case R.id.sub_candidate_share:
                if (ime != null) {
                    String subtypeLocaleName = SubtypeManager.getCurrentSubtype().getLocaleTag();
                    int shareContentRes;
                    // Falls back to the default share text when the subtype has no locale tag or
                    // no text for that locale. The chosen text is committed into the current
                    // field.
                    if (subtypeLocaleName == null || !LocaleShareContent.hasShareContent(subtypeLocaleName)) {
                        shareContentRes = R.string.setting_share_content_default;
                    } else {
                        shareContentRes = LocaleShareContent.getShareContentRes(subtypeLocaleName);
                    }
                    ((InputActionHandler) ime.getInputSettings()).commitText(App.requireInstance().getString(shareContentRes), false, true);
                }
                // Logged whether or not any text was committed.
                StatisticManager2.onEvent(100775);
                break;

            case R.id.sub_candidate_translate:
                // The event is logged only in portrait, but the convenient view is requested in
                // both orientations.
                if (App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    StatisticManager2.onEvent(100510);
                }
                CandidateViewManager candidateController = InputViewSwitcher.getInstance().getCandidateController();
                if (candidateController != null) {
                    candidateController.requestConvenientView();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens web search with entry type 2 in the bundle, the same path for direct taps and accepted
     * consent.
     */
    private void startWebSearch() {
        Bundle extra = new Bundle();
        extra.putInt("com.simeji.keyboard.EXTRA_SEARCH_ENTRY_TYPE", 2);
        WebSearchActivity.openSearch(getContext(), extra);
    }

    /**
     * Does nothing when no panel is open. The field is cleared only after animatePanel(false) has
     * used it to animate the panel out.
     */
    public void removePanel() {
        if (panel != null) {
            animatePanel(false);
            panel = null;
        }
    }

    /**
     * Unregisters the theme listener and recovery callback added in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        ThemeRecoverCallbackManager.getInstance().removeCallback(this);
    }

    /**
     * Looks up each entry by id and stores it in items in the index order that labels and icons
     * follow, then gives each its first binding.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The grid container; animatePanel moves it in and out of this frame.
        scrollView = (GLScrollView) findViewById(R.id.layout);
        themesItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_themes);
        items[0] = themesItem;
        initClipboardItem();
        items[1] = clipboardItem;
        initFontItem();
        items[2] = fontItem;
        initLanguageItem();
        items[3] = languageItem;
        translateItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_translate);
        items[4] = translateItem;
        numberKeyItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_number_key);
        items[5] = numberKeyItem;
        sizeItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_size);
        items[6] = sizeItem;
        soundVibrationItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_sound_vibration);
        items[7] = soundVibrationItem;
        fontSizeItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_font_size);
        items[8] = fontSizeItem;
        searchItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_search);
        items[9] = searchItem;
        initSettingItem();
        items[10] = settingItem;
        shareItem = (SubCandidateItemView) findViewById(R.id.sub_candidate_share);
        items[11] = shareItem;
        // First binding before any attach: index 4 uses an empty title plus a custom title, the
        // rest pass the label to the constructor; onAttachedToWindow rebuilds these later.
        for (int i = 0; i < labels.length; i++) {
            BasicRedPointItem item;
            if (i == 4) {
                item = new BasicRedPointItem("", icons[i]);
                item.setCustomTitle(labels[i]);
            } else {
                item = new BasicRedPointItem(labels[i], icons[i]);
            }
            items[i].setOnClickListener(this);
            items[i].bind(item);
        }
    }

    /**
     * Ignores null and repeated themes. When the new theme has no convenient background the
     * current background is kept.
     */
    @Override
    public void onThemeChanged2(ThemeConfig newTheme) {
        if (newTheme != null && newTheme != theme) {
            theme = newTheme;
            Drawable background = theme.getDrawable("convenient", "background");
            if (background != null) {
                setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Uses the recovered theme passed in, not the theme field, and keeps the current background
     * when it still has no drawable.
     */
    @Override
    public void onThemeRecovered(ThemeConfig theme) {
        Drawable background = theme.getDrawable("convenient", "background");
        if(background != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(background);
        }
    }
}
