/*
 * Shows a row of candidate-bar tabs, turns tab clicks into key codes sent through the IME's input
 * listener, and then restyles the tabs to mark which candidate view is active. onFinishInflate
 * binds the child views and sets the click listeners, so it must run before any attach, click or
 * theme callback, because all of those read the fields it sets. onAttachedToWindow registers for
 * theme changes, which onDetachedFromWindow removes again. It then resets the hint and child
 * visibility, may hide search in short landscape layouts, and calls refreshTabs, which also runs
 * after clicks. Theme changes rebuild every icon drawable, tinted with the theme's tab icon color
 * list.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import action.ActionDispatcher;

import util.ThreadUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;

import prefs.MainProcessPrefs;

import app.keyboard.action.CandidateActionListener;

import app.ui.color.TintedDrawableLite;

import popup.SearchSuggestPopup;

/**
 * Candidate-bar tab strip (emoji, GIF, britenix, search, back) drawn as GL views. Child views are
 * bound in onFinishInflate, and icon tints follow theme changes while the view is attached.
 */
public class ConvenientTabView extends GLLinearLayout implements GLView.OnClickListener, ThemeManager.ThemeChangeListener {
    /**
     * Starts as the EMPTY listener and is replaced only in the landscape branch of the search
     * click, the one place it is used.
     */
    private CandidateActionListener fallbackController = CandidateActionListener.EMPTY;
    private GLView gifGroup;
    private GLImageView gifIcon;
    private GLImageView emojiIcon;
    private GLImageView britenixIcon;
    private GLView britenixGroup;
    private GLView gifNew;
    private GLView gifRedPoint;
    private GLView searchDivider;
    private GLImageView searchIcon;
    private GLImageView backIcon;
    /**
     * Set from the IME's input settings in onFinishInflate; every click branch except landscape
     * search sends its press and release through it, so it must be set before any click arrives.
     */
    private CandidateActionListener keyboardController;

    /**
     * Kept for resource lookups and landscape and density checks in the attach and theme
     * callbacks.
     */
    private Context context;

    public ConvenientTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs on every attach, so both the "new" badge and the red point start hidden each time the
     * view is attached; the GIF click branch writes its preference only while the red point is
     * VISIBLE.
     */
    private void hideGifHints() {
        gifNew.setVisibility(View.GONE);
        gifRedPoint.setVisibility(View.GONE);
    }

    /**
     * Marks emoji, GIF and britenix as selected when the candidate controller reports view types
     * 7, 12 and 8. It then paints each direct child with the theme's "background" color if
     * selected and "tab_background" otherwise. For example, with type 12 active, gifGroup gets
     * "background", other unselected children get "tab_background", and the search divider is
     * hidden.
     */
    private void refreshTabs() {
        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().getCandidateController();
        if (candidateViewManager != null) {
            emojiIcon.setSelected(candidateViewManager.isViewType(7));
            gifGroup.setSelected(candidateViewManager.isViewType(12));
            britenixGroup.setSelected(candidateViewManager.isViewType(8));
            // The divider is looked up inside the searchDivider container and is made INVISIBLE,
            // keeping its space, while view 17 is showing or the GIF type is active; if it is not
            // found, nothing changes.
            GLView divider = searchDivider.findViewById(R.id.search_divider_view);
            if (divider != null) {
                if (InputViewSwitcher.getInstance().isViewShowing(17)
                        || candidateViewManager.isViewType(12)) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }

            // Sends a statistic for the emoji or britenix type on every refresh; because
            // refreshTabs runs on attach and after handled clicks, the event repeats on each of
            // those calls while that type stays active.
            switch (candidateViewManager.getViewType()) {
                case 7:
                    StatisticManager2.sendEvent(200407, "emoji");
                    break;
                case 8:
                    StatisticManager2.sendEvent(200407, "britenix");
                    break;
            }
        }
        // This color pass runs even when the candidate controller is null, and then relies on
        // whatever selected state the children already hold; a null theme leaves backgrounds
        // unchanged.
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            int tabBackgroundColor = theme.getColor("convenient", "tab_background");
            int color = theme.getColor("convenient", "background");
            for (int i = 0; i < this.getChildCount(); i++) {
                GLView group = this.getChildAt(i);
                if (group.isSelected()) {
                    group.setBackgroundColor(color);
                } else {
                    group.setBackgroundColor(tabBackgroundColor);
                }
            }
        }
    }

    /**
     * Acts only on direct children, setting each to VISIBLE or GONE.
     */
    private void setChildrenVisible(boolean visible) {
        for (int i = 0; i < this.getChildCount(); i++) {
            GLView group = this.getChildAt(i);
            group.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
        hideGifHints();
        setChildrenVisible(true);
        // Only in landscape: the space left above the keyboard is the real screen height minus the
        // total keyboard height. If that space converts to under 142 dp, the search icon and its
        // divider are set GONE. For example, 120 dp hides them and 150 dp shows them. In portrait,
        // this block leaves them as they were.
        if (DisplayUtils.isLandscape(context)) {
            int keyboardHeight = DisplayUtils.getRealHeight() - KeyboardSizeManager.getTotalKeyboardHeight(context);
            if (DisplayUtils.pxToDp(context, keyboardHeight) < 142) {
                searchIcon.setVisibility(View.GONE);
                searchDivider.setVisibility(View.GONE);
            } else {
                searchIcon.setVisibility(View.VISIBLE);
                searchDivider.setVisibility(View.VISIBLE);
            }
        }
        // Runs last so that selection and background colors are applied after the visibility
        // resets above.
        refreshTabs();
    }

    @Override
    public void onClick(GLView glView) {
        // Each handled branch sends a statistic and then a press followed by a release of one key
        // code. The britenix and GIF guards return early, which also skips the refreshTabs call at
        // the end of this method.
        switch (glView.getId()) {
            case R.id.control_britenix_group:
                // Clicks are ignored only while the britenix icon is INVISIBLE.
                if (britenixIcon.getVisibility() == View.INVISIBLE) {
                    return;
                }
                StatisticManager2.onEvent(200192);
                keyboardController.onCodeInput(InputViewSwitcher.CODE_EMOTICON, 0, 0, false);
                keyboardController.onReleaseKey(InputViewSwitcher.CODE_EMOTICON, false);
                break;
            case R.id.control_gif_group:
                // Unlike the britenix check, GIF clicks are also dropped when the icon is GONE.
                if (gifIcon.getVisibility() == View.INVISIBLE || gifIcon.getVisibility() == View.GONE) {
                    return;
                }
                if (gifRedPoint.getVisibility() == View.VISIBLE) {
                    // the hint counts as seen once the gif tab is clicked while the red point shows
                    MainProcessPrefs.putBoolean(App.requireInstance(), "key_share_hahamoji_content_hint_shown", true);
                }
                StatisticManager2.onEvent(100104);
                keyboardController.onCodeInput(InputViewSwitcher.CODE_GIF, 0, 0, false);
                keyboardController.onReleaseKey(InputViewSwitcher.CODE_GIF, false);
                break;
            case R.id.iv_control_emoji:
                StatisticManager2.onEvent(100029);
                keyboardController.onCodeInput(InputViewSwitcher.CODE_EMOJI, 0, 0, false);
                keyboardController.onReleaseKey(InputViewSwitcher.CODE_EMOJI, false);
                break;
            case R.id.iv_control_back:
                StatisticManager2.onEvent(102064);
                keyboardController.onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
                keyboardController.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
                break;
            case R.id.iv_control_search: {
                // Orientation is read from the application's resources, not from this view's
                // context.
                boolean isPortrait = App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                if (isPortrait) {
                    // In portrait, switches back to the keyboard view and resets the IME
                    // controller, settings, session and keyboard state before search opens; if the
                    // IME is null, the resets are skipped but search still opens.
                    InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                    final SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                    if (ime != null) {
                        ime.getController().reset();
                        ime.getKeyboardState().getSettings().reset();
                        ime.getKeyboardState().resetSession();
                        ime.getKeyboardState().clearAll();
                    }
                    // After a 100 ms delay on the main thread, fetches or creates the search
                    // popup, resets ActionDispatcher, shows search with mode 1 and an empty query,
                    // and refreshes the candidate menu selection and the candidate view. Each step
                    // is skipped without notice if its lookup returns null.
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().getCandidateController();
                            if (candidateViewManager != null) {
                                SearchSuggestPopup searchSuggestPopup = candidateViewManager.getOrCreateSearchController();
                                if (searchSuggestPopup != null) {
                                    ActionDispatcher.getInstance().reset();
                                    searchSuggestPopup.showSearch(1, "");
                                    CandidateMenuNewView candidateMenuView = InputViewSwitcher.getInstance().getCandidateMenu();
                                    if (candidateMenuView != null) {
                                        candidateMenuView.refreshSelection();
                                    }
                                    InputViewSwitcher.getInstance().updateCandidateView();
                                }
                            }
                        }
                    }, 100);

                } else {
                    // In landscape, sends a press and release of code -25 through the IME's input
                    // settings instead; any exception, including one from a null IME, is
                    // swallowed, and the statistic below is still sent.
                    try {
                        fallbackController = InputViewSwitcher.getInstance().getIme().getInputSettings();
                        fallbackController.onCodeInput(-25, -1, -1, false);
                        fallbackController.onReleaseKey(-25, false);
                    } catch (Exception e) {
                    }
                }
                // Sent for both orientations.
                StatisticManager2.onEvent(100277);
            }
            break;
        }
        // Runs for every id reaching here, including ids that match no case.
        refreshTabs();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the addListener call in onAttachedToWindow so that a detached view gets no
        // theme callbacks.
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
        // The IME must already exist when inflation finishes, since getInputSettings is called on
        // it without a null check.
        SimejiIME ime = inputViewSwitcher.getIme();
        keyboardController = ime.getInputSettings();
        emojiIcon = (GLImageView) this.findViewById(R.id.iv_control_emoji);
        // GIF and britenix listen on their groups; emoji, search and back listen on the icons. The
        // ids in onClick must match the views given listeners here.
        emojiIcon.setOnClickListener(this);
        gifGroup = this.findViewById(R.id.control_gif_group);
        gifIcon = (GLImageView) this.findViewById(R.id.control_gif);
        gifGroup.setOnClickListener(this);
        gifNew = this.findViewById(R.id.control_gif_new);
        gifRedPoint = this.findViewById(R.id.control_gif_red_point);
        britenixIcon = (GLImageView) this.findViewById(R.id.control_britenix);
        britenixGroup = this.findViewById(R.id.control_britenix_group);
        britenixGroup.setOnClickListener(this);
        searchIcon = (GLImageView) this.findViewById(R.id.iv_control_search);
        searchIcon.setOnClickListener(this);
        searchDivider = this.findViewById(R.id.search_divider);
        backIcon = (GLImageView) this.findViewById(R.id.iv_control_back);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // All five icons share one ColorStateList, each wrapped in its own TintedDrawableLite; a
        // null theme leaves the current icons in place.
        if (theme != null) {
            Resources resources = context.getResources();
            Drawable emojiDrawable = resources.getDrawable(R.drawable.icn_tab_emoji);
            ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_icon_color");
            Drawable emojiTintDrawable = new TintedDrawableLite(emojiDrawable, colorStateList);
            emojiIcon.setImageDrawable(emojiTintDrawable);

            Drawable gifDrawable = resources.getDrawable(R.drawable.icn_tab_gif);
            Drawable gifTintDrawable = new TintedDrawableLite(gifDrawable, colorStateList);
            gifIcon.setImageDrawable(gifTintDrawable);

            // Looked up again from the view tree, which replaces the field set in onFinishInflate
            // before the new drawable is applied.
            britenixIcon = (GLImageView) this.findViewById(R.id.control_britenix);
            Drawable britenixDrawable = resources.getDrawable(R.drawable.icn_tab_britenix);
            Drawable britenixTintDrawable = new TintedDrawableLite(britenixDrawable, colorStateList);
            britenixIcon.setImageDrawable(britenixTintDrawable);

            Drawable backDrawable = resources.getDrawable(R.drawable.icn_back);
            Drawable backTintDrawable = new TintedDrawableLite(backDrawable, colorStateList);
            backIcon.setImageDrawable(backTintDrawable);

            Drawable searchDrawable = resources.getDrawable(R.drawable.icn_emoji_search);
            Drawable searchTintDrawable = new TintedDrawableLite(searchDrawable, colorStateList);
            searchIcon.setImageDrawable(searchTintDrawable);
        }
    }
}
