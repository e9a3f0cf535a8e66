/*
 * Decides what the keyboard's candidate strip and the page container above it show: the candidate
 * menu, a back bar for convenient pages, the number keyboard, two kinds of suggestion view, an
 * emotion suggestion view, a search popup and a search panel fed through a GifResultCallback.
 * switchToView is the central entry point: it closes the menu and sets the navigation bar color,
 * then, only when the requested type differs from the stored viewType, stores the new type and
 * calls a builder for it. Most child views are inflated on first use, and several are held through
 * WeakReference and rebuilt if collected. The viewType field is shared state: the number keyboard
 * show and hide methods check it, and setCompactMode resets it so a later switch is not skipped as
 * a repeat.
 */
package com.baidu.simeji.inputview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.inputmethod.keyboard.NumberKeyboard;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.emotion.EmotionSuggestionView;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.inputview.candidate.CandidatePageContainer;
import com.baidu.simeji.inputview.candidate.CandidateTranslateEmojiView;
import com.baidu.simeji.inputview.convenient.gif.GifResultCallback;
import com.baidu.simeji.inputview.convenient.gif.SybeZaEditText;
import com.baidu.simeji.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.action.ViewState;
import app.input2.InputController;
import ui.emotion.RecentEmotionStore;
import gdpr.GdprDialogProvider;
import gdpr.ShareStatusPrefs;
import app.input.InputActionHandler;
import keypreview.KeyAttributes;
import keypreview.KeyboardBuilder;
import app.locale.SubtypeManager;
import app.log.ActLogUploader;
import popup.SearchSuggestPopup;
import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import app.ime.AppState;
import util.AppUtils;
import util.ToastUtils;
import app.util2.ViewUtils2;
import app.ui.color.SybeZaPopup;
import app.ui.color.TintedDrawableLite;

import java.lang.ref.WeakReference;

public class CandidateViewManager {

    /**
     * Back bar reused by createBackView; it is held weakly, so it is inflated again whenever the
     * reference has been cleared.
     */
    private WeakReference<GLView> backView;

    /**
     * Stays null until ensureCandidateMenu first runs, which is why most methods null-check it
     * before selecting or refreshing items.
     */
    private CandidateMenuNewView candidateMenuView;

    /**
     * Convenient tab, held weakly; updateTabState compares views against it by identity.
     */
    private WeakReference<GLView> convenientTabView;

    /**
     * Root of the candidate strip, looked up as a CandidateContainer; setupTouchListeners and
     * restoreCandidateView change its alpha and touch listener while the search panel is up.
     */
    private CandidateContainer candidateContainer;
    /**
     * Shows one child at a time through showOnlyChild; suggestionContainer holds both suggestion
     * views, and visibility flags switch between them.
     */
    private GLFrameLayout candidateViewGroup;
    private GLFrameLayout suggestionContainer;

    private MainSuggestionScrollView suggestionScrollView;
    private MainSuggestionView suggestionView;

    private Context context;
    private SimejiIME ime;

    /**
     * Type last passed to switchToView, or -1 before the first switch and after a compact mode
     * change. A request for the stored type returns early, and the number keyboard methods act
     * only when it is 15.
     */
    private int viewType = -1;
    /**
     * Read and cleared by the back bar's "last" button: while true, a click sends CODE_BACK
     * instead of the page's own key code.
     */
    private boolean backKeyPressed;

    /**
     * Forwards a keyword and a search type to InputViewSwitcher.showSybeZaResult; set in the
     * constructor.
     */
    private GifResultCallback sybeZaListener;

    /**
     * Created by getOrCreateSearchController; stays null while no keyboard frame is available.
     */
    private SearchSuggestPopup searchController;

    /**
     * Created on the first showSearchPanel; openSybeZaWithText and showSearchWord look up the
     * search box inside its view and do nothing else while it is null.
     */
    private SybeZaPopup sybeZaPanel;

    /**
     * Cancelled and cleared when switchToView receives type -1.
     */
    private Animator enterAnimator;
    private Animator exitAnimator;
    private Animator translateAnimator;
    private Animator fadeAnimator;

    /**
     * Taken from the settings at construction and changed through setCompactMode; while true, the
     * number panel request shows the main candidate menu instead.
     */
    private boolean compactMode;

    private GLView currentView;

    /**
     * Built by ensureNumberKeyboard. hideNumberKeyboard and showNumberKeyboardView dereference it
     * once compactMode is false and viewType is 15, a state reached by switching to type 15, which
     * builds it.
     */
    private NumberKeyboard numberKeyboard;

    /**
     * Built and refreshed by updateEmotionSuggestion and handed out by getEmotionSuggestionView;
     * held weakly.
     */
    private WeakReference<EmotionSuggestionView> emotionSuggestionView;


    /**
     * Page area above the strip; convenient tab and translate emoji views go here, and
     * clearContainer empties it.
     */
    private GLFrameLayout pageContainer;

    /**
     * The candidate container argument must be a CandidateContainer, because it is cast here and
     * its child groups are looked up by id right away.
     */
    public CandidateViewManager(Context context, GLView candidateContainer, CandidatePageContainer mainContainer, SimejiIME ime) {
        this.context = context;
        this.candidateContainer = (CandidateContainer) candidateContainer;
        candidateViewGroup = (GLFrameLayout) this.candidateContainer.findViewById(R.id.kbd_candidate_view_group);
        suggestionContainer = (GLFrameLayout) this.candidateContainer.findViewById(R.id.suggestion_view_container);
        this.ime = ime;
        ime.getEngine().bindCandidateContainer(this.candidateContainer);
        compactMode = ime.getController().getSettingsValues().compactMode;
        sybeZaListener = new GifResultCallback() {
            @Override
            public void onResult(String keyword, int searchType) {
                InputViewSwitcher.getInstance().showSybeZaResult(keyword, searchType);
            }
        };
        // The page container is stored last, so nothing in the constructor body may rely on it.
        this.pageContainer = mainContainer;
    }

    /**
     * Null-safe because the number keyboard is only built the first time the number panel is
     * shown.
     */
    public boolean isNumberKeyboardShowing() {
        return numberKeyboard != null && numberKeyboard.getVisibility() == View.VISIBLE;
    }

    public boolean isViewType(int viewType) {
        return this.viewType == viewType;
    }

    /**
     * Acts only outside compact mode and while type 15 is current, which are the conditions under
     * which showNumberPanel has built the keyboard.
     */
    public void hideNumberKeyboard() {
        if (compactMode) {
            return;
        }
        if (viewType != 15) {
            return;
        }
        if (numberKeyboard.getVisibility() == View.VISIBLE) {
            numberKeyboard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs at the start of every switchToView: an expanded menu is only collapsed, while a
     * collapsed one has its selection, submenu and items reset.
     */
    public void closeMenu() {
        if (candidateMenuView != null) {
            if (candidateMenuView.isExpanded()) {
                candidateMenuView.setExpanded(false);
            } else {
                candidateMenuView.refreshSelection();
                candidateMenuView.hideSubMenu();
                candidateMenuView.refreshAll();
            }
        }
    }

    /**
     * Searches with whatever text the search box already holds.
     */
    public void openSybeZa() {
        openSybeZaWithText(null);
    }

    /**
     * Searches the panel with the given keyword, or with the box's text when the keyword is null
     * or empty. The two statistic events fire even when no panel exists, in which case nothing
     * else happens.
     */
    public void openSybeZaWithText(String gifKeyword) {
        InputViewSwitcher.getInstance().hideMask();
        if (sybeZaListener != null) {
            StatisticManager2.onEvent(100019);
            StatisticManager2.sendEvent(200278, ime.getCurrentInputEditorInfo().packageName);
            View gifContainer = null;
            if (sybeZaPanel != null) {
                gifContainer = sybeZaPanel.getView();
            }
            if (gifContainer != null) {
                SybeZaEditText searchText = (SybeZaEditText) gifContainer.findViewById(R.id.search);
                TextView tvShowSearch = (TextView) gifContainer.findViewById(R.id.tv_minovik_show_search_word);
                tvShowSearch.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                String keyword;
                // Only a non-empty argument is written into the box; otherwise the box's current
                // text becomes the keyword.
                if (TextUtils.isEmpty(gifKeyword)) {
                    keyword = searchText.getText().toString();
                } else {
                    keyword = gifKeyword;
                    searchText.setText(gifKeyword);
                }
                // A 60-character keyword triggers the toast and is cut to its first 50 characters;
                // the box, which may already hold all 60, is overwritten with those 50 below.
                if (keyword.length() > 50) {
                    ToastUtils.showToast(R.string.gif_searc_textfull_tost);
                    keyword = keyword.substring(0, 50);
                }
                // The session log entry is only added while this preference is switched on.
                if (MainProcessPrefs.getBoolean(context, "key_show_session_log_value", false)) {
                    ActLogUploader.getInstance().addEvent(200281, keyword + "| " + DictionaryUtils.getCurrentLanguageBase());
                }
                // Search type 0 here; showConvenientPage passes type 1 for its content.
                sybeZaListener.onResult(keyword, 0);
                // An empty keyword is still searched as "", but the box then shows a single space.
                searchText.setText((null != keyword && keyword.length() == 0) ? " " : keyword);
                // Leaves the box showing the search as a fixed, clickable label with no cursor and
                // no clear control.
                searchText.setCursorVisible(false);
                searchText.setTextClickable(true);
                searchText.setClearDisabled(true);
            }
        }
    }

    /**
     * Shows a word as the current search and starts a search with search type 0. The word must be
     * non-null, since its length is read below.
     */
    public void showSearchWord(String word) {
        InputViewSwitcher.getInstance().hideMask();
        InputViewSwitcher.getInstance().getPanelController().hide();
        if (sybeZaListener != null) {
            StatisticManager2.onEvent(100019);
            StatisticManager2.sendEvent(200278, ime.getCurrentInputEditorInfo().packageName);
            View gifContainer = null;
            if (sybeZaPanel != null) {
                gifContainer = sybeZaPanel.getView();
            }
            if (gifContainer != null) {
                final SybeZaEditText searchText = (SybeZaEditText) gifContainer.findViewById(R.id.search);
                final TextView tvShowSearch = (TextView) gifContainer.findViewById(R.id.tv_minovik_show_search_word);
                tvShowSearch.setText(word);
                // In portrait the word appears in a separate label and the edit box is hidden; in
                // landscape the word is written into the box instead.
                if (ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    tvShowSearch.setVisibility(View.VISIBLE);
                    searchText.setVisibility(View.GONE);
                } else {
                    searchText.setText(word);
                    searchText.setCursorVisible(false);
                    searchText.setClearDisabled(true);
                }
                final String gifKeyword = word;
                // Clicking the label goes back to the keyboard view, resets the controller and
                // restarts and releases the input state, then opens the search popup 100 ms later.
                tvShowSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                        if (ime != null) {
                            ime.getController().reset();
                            InputController controller = ime.getKeyboardState();
                            if (controller != null) {
                                controller.restart();
                                controller.release();
                            }
                        }
                        // The delayed step runs on the main handler and gives up when no popup can
                        // be created or its context is a finishing Activity.
                        AppUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SearchSuggestPopup popup = getOrCreateSearchController();
                                if (popup == null) {
                                    return;
                                }

                                Context context = popup.getContext();
                                if (context instanceof Activity) {
                                    if (((Activity) context).isFinishing()) {
                                        return;
                                    }
                                }

                                // The popup receives the full word, while the listener below
                                // receives a copy cut to 50 characters.
                                popup.showSearch(1, gifKeyword);
                                if (candidateMenuView != null) {
                                    candidateMenuView.refreshSelection();
                                }
                                // Puts the edit box back in place of the label once the popup is
                                // open.
                                tvShowSearch.setVisibility(View.GONE);
                                searchText.setVisibility(View.VISIBLE);
                                InputViewSwitcher.getInstance().hideSuggestionView();
                            }
                        }, 100);
                    }
                });

                // Same 50-character cut as openSybeZaWithText, but here the log entry goes through
                // StatisticManager2 rather than ActLogUploader.
                String keyword = word;
                if (keyword.length() > 50) {
                    ToastUtils.showToast(R.string.gif_searc_textfull_tost);
                    keyword = keyword.substring(0, 50);
                }
                if (MainProcessPrefs.getBoolean(context, "key_show_session_log_value", false)) {
                    StatisticManager2.sendEvent(200281, keyword + "| " + DictionaryUtils.getCurrentLanguageBase());
                }
                sybeZaListener.onResult(keyword, 0);
            }
        }
    }

    public void setCandidateVisibility(int visibility) {
        if (candidateViewGroup != null) {
            candidateViewGroup.setVisibility(visibility);
        }
    }

    public void setCandidateBackground(Drawable drawable) {
        if (candidateContainer != null) {
            candidateContainer.setBackgroundDrawable(drawable);
        }
    }

    /**
     * viewType is reset only when the mode actually changes, so the next switchToView builds its
     * view again instead of returning early for an unchanged type.
     */
    public void setCompactMode(boolean compactMode) {
        if (compactMode != this.compactMode) {
            viewType = -1;
            this.compactMode = compactMode;
        }
    }

    public void setSuggestionContainerVisibility(int visibility) {
        if (suggestionContainer != null) {
            suggestionContainer.setVisibility(visibility);
        }
    }

    /** A suggestion waiting for the candidate bar is shown; none leaves the bar as it is. */
    public void setPendingSuggestion(SuggestedWords words) {
        if (words != null) {
            updateSuggestionData(words);
        }
    }

    public void updateSuggestionData(SuggestedWords words) {
        String lang = SubtypeManager.getCurrentSubtype().getLocale().getLanguage();
        String htFamily = SubtypeManager.getCurrentMixedFamily();

        if (TextUtils.equals(lang, "zh") || TextUtils.equals(lang, "ja")
                || (TextUtils.equals(lang, "hi-abc"))
                || (htFamily != null && htFamily.contains(lang) && TextUtils.equals(htFamily, "hi-abc"))) {
            ensureScrollSuggestion();
            suggestionScrollView.setSuggestions(words);
        } else {
            ensureSuggestionView();
            suggestionView.setSuggestions(words);
        }
    }

    /**
     * Clears the containers and shows the back bar with a title, choosing per type the key code
     * its "last" button sends. Types 5 and 16 record themselves as viewType. The default case
     * leaves viewType unchanged and keeps the divider visibility left on the reused bar.
     */
    public void showConvenientPage(int type, String content) {
        clearContainer();
        GLView back = createBackView();
        GLView divider = back.findViewById(R.id.divider);
        final int key;
        switch (type) {
            case 5:
                divider.setVisibility(View.GONE);
                viewType = type;
                key = -20;
                break;
            case 16:
                divider.setVisibility(View.GONE);
                viewType = type;
                key = -49;
                break;
            case 8:
                divider.setVisibility(View.VISIBLE);
                key = -29;
                // Type 8 is recorded as view type 11, not 8, and its content is passed to the GIF
                // listener with search type 1.
                viewType = 11;
                if (sybeZaListener != null) {
                    sybeZaListener.onResult(content, 1);
                }
                break;
            default:
                key = -29;
                break;
        }

        // The divider color comes from the theme: the built-in "white" theme uses divider_color,
        // all others use setting_icon_background_color.
        if (divider.getVisibility() == View.VISIBLE) {
            com.baidu.simeji.theme.ThemeConfig theme = com.baidu.simeji.theme.ThemeManager.getInstance().getTheme();
            if (theme != null) {
                if (theme instanceof com.baidu.simeji.theme.BuiltInTheme && ((com.baidu.simeji.theme.BuiltInTheme) theme).getThemeName().equals("white")) {
                    divider.setBackgroundColor(theme.getColor("convenient", "divider_color"));
                } else {
                    divider.setBackgroundColor(theme.getColor("convenient", "setting_icon_background_color"));
                }
            }
        }
        GLImageView backMain = (GLImageView) back.findViewById(R.id.iv_control_back_main);
        // Sends a CODE_BACK press and release, then puts the candidate menu back; showOnlyChild
        // ignores a null menu.
        backMain.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView view) {
                ime.getInputSettings().onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
                ime.getInputSettings().onReleaseKey(InputViewSwitcher.CODE_BACK, false);

                showInContainer(candidateMenuView);
            }
        });

        GLImageView backLast = (GLImageView) back.findViewById(R.id.iv_control_back_last);
        // Each call installs new listeners, so the captured key is always the one of the page
        // shown last.
        backLast.setOnClickListener(new GLView.OnClickListener() {

            @Override
            public void onClick(GLView view) {
                if (ime == null) {
                    return;
                }

                if (backKeyPressed) {
                    backKeyPressed = false;
                    ime.getInputSettings().onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
                    ime.getInputSettings().onReleaseKey(InputViewSwitcher.CODE_BACK, false);
                } else {
                    // Key -20 is sent and then switches to type 0; key -49 is sent as CODE_BACK;
                    // any other key, -29 here, is sent unchanged.
                    if (key == -20) {
                        ime.getInputSettings().onCodeInput(-20, 0, 0, false);
                        ime.getInputSettings().onReleaseKey(-20, false);

                        switchViewType(0);
                        if (candidateMenuView != null) {
                            candidateMenuView.refreshSelection();
                        }
                    } else if (key == -49) {
                        ime.getInputSettings().onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
                        ime.getInputSettings().onReleaseKey(InputViewSwitcher.CODE_BACK, false);
                    } else {
                        ime.getInputSettings().onCodeInput(key, 0, 0, false);
                        ime.getInputSettings().onReleaseKey(key, false);
                    }
                }

                // If the key handling left the page container empty, the candidate menu is shown
                // again so the strip does not stay on the back bar.
                if (pageContainer != null) {
                    if (pageContainer.getChildCount() == 0) {
                        showInContainer(candidateMenuView);
                    }
                }
            }
        });
        GLTextView tvTitle = (GLTextView) back.findViewById(R.id.tv_control_title);
        tvTitle.setText(content);

        // The suggestion container is hidden so the back bar replaces suggestions in the strip.
        setSuggestionContainerVisibility(View.GONE);
        setCandidateVisibility(View.VISIBLE);
        showInContainer(back);
    }

    /**
     * Same preconditions as hideNumberKeyboard.
     */
    public void showNumberKeyboardView() {
        if (compactMode) {
            return;
        }
        if (viewType != 15) {
            return;
        }
        if (numberKeyboard.getVisibility() != View.VISIBLE) {
            numberKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike selectSkinControl, this also hides the panel controller, and only when the menu item
     * exists.
     */
    public void selectMushroomControl() {
        clearContainer();
        if (candidateMenuView != null) {
            GLView mushroom = candidateMenuView.findViewById(R.id.control_mushroom);
            if (mushroom != null) {
                mushroom.setSelected(true);
                mushroom.invalidate();
                InputViewSwitcher.getInstance().getPanelController().hide();
            }
        }
    }

    /**
     * Creates the controller if needed just to dismiss it; without a keyboard frame it does
     * nothing.
     */
    protected void closeSearchPanel() {
        SearchSuggestPopup popup = getOrCreateSearchController();
        if (popup == null) {
            return;
        }
        popup.dismiss();
    }

    public void selectSkinControl() {
        clearContainer();
        if (candidateMenuView != null) {
            GLView skin = candidateMenuView.findViewById(R.id.control_skin);
            if (skin != null) {
                skin.setSelected(true);
                skin.invalidate();
            }
        }
    }

    public void switchViewType(int type) {
        switchToView(type, true);
    }

    /**
     * closeMenu and the navigation bar update run even when the type is unchanged; everything
     * after the early return runs only for a new type.
     */
    public void switchToView(final int type, boolean animate) {
        closeMenu();
        updateThemeForType(type);

        if (viewType == type) {
            return;
        }
        showContainer();

        // Type 1 is the only type that keeps the suggestion container visible.
        if (type != 1) {
            setSuggestionContainerVisibility(View.GONE);
        }

        // The previous type is kept for type 17, and viewType is stored before the switch so
        // builders such as showNumberPanel already see the new type.
        final int lastViewType = viewType;
        viewType = type;
        switch (type) {
            case -1:
                // reset to the main candidate and stop any running animation
                viewType = 0;
                currentView = null;
                if (enterAnimator != null) {
                    enterAnimator.cancel();
                    enterAnimator = null;
                }
                if (exitAnimator != null) {
                    exitAnimator.cancel();
                    exitAnimator = null;
                }
                if (translateAnimator != null) {
                    translateAnimator.cancel();
                    translateAnimator = null;
                }
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                    fadeAnimator = null;
                }
                showMainCandidate(animate);
                break;

            case 0:
                showMainCandidate(animate);
                break;

            case 1:
                showSuggestionForLanguage(animate);
                break;

            case 3:
                showSearchPanel();
                break;

            // Type 4 only records the type and shows nothing new.
            case 4:
                break;

            case 7:
            case 8:
            case 12:
                showConvenientTab();
                break;

            case 10:
                selectSkinControl();
                break;

            case 14:
                selectMushroomControl();
                break;

            case 15:
                showNumberPanel(animate);
                break;

            case 16:
                selectClipboardControl();
                break;

            case 17:
                handleEmotionMode(lastViewType);
                break;
            case 18:
                showTranslateEmoji(animate);
                break;
            case 19:
                openSearch();
                break;

            default:
                throw new IllegalArgumentException("Unknown view type: " + type);
        }
    }

    /**
     * Marks the clipboard item in the menu without clearing the containers.
     */
    private void selectClipboardControl() {
        if (candidateMenuView != null) {
            GLView clipboard = candidateMenuView.findViewById(R.id.control_clipboard);
            if (clipboard != null) {
                clipboard.setSelected(true);
                clipboard.invalidate();
            }
        }
    }

    private void showContainer() {
        if (candidateViewGroup.getVisibility() != View.VISIBLE) {
            candidateViewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the candidate group with the suggestion container and shows only the suggestion
     * view picked by the same language test as updateSuggestionData.
     */
    private void showSuggestionForLanguage(boolean animate) {
        clearContainer();

        String lang = SubtypeManager.getCurrentSubtype().getLocale().getLanguage();
        String htFamily = SubtypeManager.getCurrentMixedFamily();

        if (TextUtils.equals(lang, "zh") || TextUtils.equals(lang, "ja")
                || TextUtils.equals(lang, "hi-abc")
                || (htFamily != null && htFamily.contains(lang) && TextUtils.equals(htFamily, "hi-abc"))) {
            ensureScrollSuggestion();
            setCandidateVisibility(View.GONE);
            setSuggestionContainerVisibility(View.VISIBLE);
            setScrollSuggestionVisible(true);
            setSuggestionViewVisible(false);
        } else {
            ensureSuggestionView();
            setCandidateVisibility(View.GONE);
            setSuggestionContainerVisibility(View.VISIBLE);
            setScrollSuggestionVisible(false);
            setSuggestionViewVisible(true);
        }
    }

    /**
     * The menu is inflated once and wired to the input settings; showOnlyChild adds it to
     * candidateViewGroup when first shown.
     */
    private void ensureCandidateMenu() {
        if (candidateMenuView == null) {
            candidateMenuView = (CandidateMenuNewView) LayoutInflater.from(context).inflate(R.layout.layout_candidate_controller_new, candidateViewGroup, false);
            candidateMenuView.setActionListener(ime.getInputSettings());
        }
    }

    /**
     * Builds the number keyboard once from R.xml.kbd_password_num, using the keyboard width and
     * bottom padding read at that moment. The white-theme flag is set only for theme id "white"
     * with an adaptive layout.
     */
    private void ensureNumberKeyboard() {
        if (numberKeyboard == null) {
            numberKeyboard = (NumberKeyboard) LayoutInflater.from(context).inflate(R.layout.number_keyboard, null);
            numberKeyboard.setDrawingPreviewPlacer(InputViewSwitcher.getInstance().getPreviewPlacer());
            KeyAttributes attributes = new KeyAttributes();
            attributes.bottomPadding = KeyboardSizeManager.getBottomPadding(context);
            attributes.keyboardWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
            ViewState viewState = new ViewState(ime, KeyboardSizeManager.getLastKeyboardWidth(context), KeyboardSizeManager.getBottomPadding(context));
            KeyboardBuilder builder = new KeyboardBuilder<>(context, attributes);
            builder.setWhiteTheme(TextUtils.equals(ThemeManager.getInstance().getThemeId2(), "white") && KeyboardSizeManager.isLayoutAdaptive());
            builder.parseLayout(R.xml.kbd_password_num, viewState);
            numberKeyboard.setKeyboard(builder.build());
        }
    }

    /**
     * Clears the containers, makes sure the menu exists, and shows it as the only child of the
     * candidate group with suggestions hidden.
     */
    private void showMainCandidate(boolean animate) {
        clearContainer();
        ensureCandidateMenu();
        setCandidateVisibility(View.VISIBLE);
        setSuggestionContainerVisibility(View.GONE);

        candidateMenuView.refreshAll();

        showInCandidateGroup(candidateMenuView, animate);
    }

    /**
     * A new translate emoji view is inflated on every call and shown in the page container without
     * clearing the containers first.
     */
    private void showTranslateEmoji(boolean animate) {
        CandidateTranslateEmojiView translateEmojiView = (CandidateTranslateEmojiView) LayoutInflater.from(context).inflate(R.layout.layout_candidate_translate_emoji, pageContainer, false);
        translateEmojiView.setActionListener(ime.getInputSettings());
        showInPageGroup(translateEmojiView, animate);
    }

    /**
     * Created once, added to the suggestion container and bound to the engine; later calls do
     * nothing.
     */
    private void ensureScrollSuggestion() {
        if (suggestionScrollView == null) {
            suggestionScrollView = (MainSuggestionScrollView) LayoutInflater.from(context).inflate(R.layout.layout_scroll_candidate_suggestion, null);
            suggestionScrollView.setActionListener(ime.getInputSettings());
            suggestionScrollView.setInputController(ime.getKeyboardState());
            suggestionContainer.addView(suggestionScrollView);
            ime.getEngine().bindSuggestionScroll(suggestionScrollView);
        }
    }

    /**
     * Same as ensureScrollSuggestion, plus the suggestion callback from the controller's
     * suggestion handler.
     */
    private void ensureSuggestionView() {
        if (suggestionView == null) {
            suggestionView = (MainSuggestionView) LayoutInflater.from(context).inflate(R.layout.layout_candidate_suggestion, null);
            suggestionView.setListener(ime.getInputSettings());
            suggestionView.setInputLogic(ime.getKeyboardState());
            suggestionView.setSuggestionCallback(ime.getController().suggestionHandler.getCallback());
            suggestionContainer.addView(suggestionView);
            ime.getEngine().bindSuggestionView(suggestionView);
        }
    }

    private void showInCandidateGroup(GLView view, boolean animate) {
        showOnlyChild(view, candidateViewGroup, animate);
    }

    private void showInPageGroup(GLView view, boolean animate) {
        showInGroup(view, pageContainer, animate);
    }

    /**
     * Adds the view if it is not yet a child, then makes it the only visible child. For example,
     * showing the back bar sets the menu and number keyboard to GONE without removing them. A null
     * view or group does nothing.
     */
    private void showOnlyChild(GLView view, GLViewGroup group, boolean animate) {
        if (view == null || group == null) {
            return;
        }
        if (group.indexOfChild(view) == -1) {
            group.addView(view);
        }

        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            GLView child = group.getChildAt(i);
            if (child != view) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the tab background and hides the candidate view before placing the view into the
     * page group.
     */
    private void showInGroup(GLView view, GLViewGroup group, boolean animate) {
        updateTabState(view);
        InputViewSwitcher.getInstance().hideCandidateView();

        ViewUtils2.setSingleView(group, view);
    }

    private void showInMainContainer(GLView view) {
        showInPageGroup(view, true);
    }

    private void showInContainer(GLView view) {
        showInCandidateGroup(view, true);
    }

    /**
     * Passes the switcher's current view type and whether the view is the convenient tab.
     */
    private void updateTabState(final GLView tabView) {
        candidateContainer.setEmojiBackground(tabView, InputViewSwitcher.getInstance().getCandidateController().getViewType(), convenientTabView != null && tabView == convenientTabView.get());
    }

    /**
     * Uses the requested type, not the stored one, because it runs before the early return in
     * switchToView. While the mushroom view is shown, the flag is true for every type.
     */
    private void updateThemeForType(int viewType) {
        if (InputViewSwitcher.getInstance().isViewShown(InputViewSwitcher.VIEW_MUSHROOM)) {
            com.baidu.simeji.theme.ThemeManager.getInstance().updateNavigationBarColor(true);
            return;
        }
        switch (viewType) {
            case 3:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14:
            case 17:
                com.baidu.simeji.theme.ThemeManager.getInstance().updateNavigationBarColor(true);
                break;
            default:
                com.baidu.simeji.theme.ThemeManager.getInstance().updateNavigationBarColor(false);
                break;
        }
    }

    /**
     * The scroll view's emoji back button is hidden whether the view is being shown or hidden; the
     * null check also protects hideEmojiBack.
     */
    private void setScrollSuggestionVisible(boolean visible) {
        if (suggestionScrollView != null) {
            suggestionScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
            hideEmojiBack(true);
        }
    }

    /**
     * Looks up the emoji back button in the scroll view when the flag is true, otherwise in the
     * plain suggestion view; the caller must make sure that view exists.
     */
    private void hideEmojiBack(boolean showScroll) {
        GLView emojiBack = null;
        if (showScroll) {
            emojiBack = suggestionScrollView.findViewById(R.id.emoji_search_candidate_back);
            suggestionScrollView.findViewById(R.id.candidate_gif_button);
        } else {
            emojiBack = suggestionView.findViewById(R.id.emoji_search_candidate_back);
            suggestionView.findViewById(R.id.candidate_gif_button);
        }
        if (emojiBack != null) {
            emojiBack.setVisibility(View.GONE);
        }
    }

    private void setSuggestionViewVisible(boolean visible) {
        if (suggestionView != null) {
            suggestionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            hideEmojiBack(false);
        }
    }

    /**
     * Reuses the weakly held tab or inflates it; if inflation throws, the error is printed and tab
     * stays null.
     */
    private void showConvenientTab() {
        GLView tab = null;
        if (convenientTabView != null && convenientTabView.get() != null) {
            tab = convenientTabView.get();
        }
        if (tab == null) {
            try {
                tab = LayoutInflater.from(context).inflate(R.layout.layout_candidate_convenient_tab, candidateViewGroup, false);
                convenientTabView = new WeakReference<>(tab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showInMainContainer(tab);

        // While the language switch guide has not been recorded, the "prepare" flag is set on each
        // convenient tab show.
        if (AppVersionPreference.getBoolean(context, "key_guide_keyboard_language_switch", false) == false) {
            AppVersionPreference.putBoolean(context, "key_guide_keyboard_language_switch_prepare", true);
        }

        // In landscape a showing search panel is closed with the same restore steps clearContainer
        // uses, since this path does not call clearContainer.
        if (ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sybeZaPanel != null && sybeZaPanel.isShowing()) {
                restoreCandidateView();
                resetKeyboardMargin();
                sybeZaPanel.dismiss();
            }
        }
    }

    /**
     * Reuses or inflates the emotion suggestion view and loads the recent emotions into it; it is
     * not added to any container here.
     */
    private void updateEmotionSuggestion() {
        EmotionSuggestionView emotion = null;
        if (emotionSuggestionView != null && emotionSuggestionView.get() != null) {
            emotion = emotionSuggestionView.get();
        }
        if (emotion == null) {
            emotion = (EmotionSuggestionView) View.inflate(context, R.layout.layout_emotion_sugview, null);
            emotion.setListener(ime.getInputSettings());
            emotion.setViewType(0);
            emotionSuggestionView = new WeakReference<>(emotion);
        }

        emotion.setData(RecentEmotionStore.getInstance(context).getRecent());
    }

    /**
     * When leaving the suggestion type (1) for emotions, pending input is finished first: if not
     * suggesting, key -35 is sent when no word is selected and a space is committed when auto
     * space is on; if suggesting, the state is destroyed.
     */
    private void handleEmotionMode(int curViewType) {
        if (curViewType == 1 && suggestionView != null) {
            InputController state = ime.getKeyboardState();
            if (!state.isSuggesting()) {
                SuggestedWords.SuggestedWordInfo word = suggestionView.getSelectedWord();
                boolean commitSpace = state.getSettings().isAutoSpace();
                if (word == null) {
                    ime.getInputSettings().onCodeInput(-35, 0, 0, false);
                    ime.getInputSettings().onReleaseKey(-35, false);
                }
                // The input settings must be an InputActionHandler for this cast.
                if (commitSpace) {
                    ((InputActionHandler) ime.getInputSettings()).commitText(" ", false, true);
                }
            } else {
                state.destroy();
            }
        }
        updateEmotionSuggestion();
    }

    /**
     * clearContainer runs before setupTouchListeners, because for an already showing panel its
     * restoreCandidateView would otherwise undo the new touch routing.
     */
    private void showSearchPanel() {
        if (sybeZaPanel == null) {
            sybeZaPanel = new SybeZaPopup(ime, InputViewSwitcher.getInstance().getInputView());
        }
        clearContainer();
        setupTouchListeners();
        resetBottomMargin();
        sybeZaPanel.show();
    }

    /**
     * Empties the page container and dismisses a showing search popup (its box gives the input
     * back) or GIF search panel. The candidate view and keyboard margin are restored first.
     */
    private void clearContainer() {
        // The removeAllViews call is skipped when the page container is already empty.
        if (pageContainer != null && pageContainer.getChildCount() != 0) {
            pageContainer.removeAllViews();
        }
        if (searchController != null && searchController.isShowing()) {
            searchController.dismiss();
        }
        if (sybeZaPanel != null && sybeZaPanel.isShowing()) {
            restoreCandidateView();
            resetKeyboardMargin();
            sybeZaPanel.dismiss();
        }
    }

    /**
     * In compact mode the main candidate menu is shown while viewType stays 15, and the number
     * keyboard methods then return early. Otherwise the keyboard becomes the only child of the
     * candidate group and is made visible with popups only when number input is active; otherwise
     * it is set INVISIBLE.
     */
    private void showNumberPanel(boolean animate) {
        if (!compactMode) {
            clearContainer();
            ensureNumberKeyboard();
            showInCandidateGroup(numberKeyboard, animate);
            numberKeyboard.invalidateAllKeys();
            if (InputViewSwitcher.getInstance().getInputLogic().isNumberInputActive()) {
                showNumberKeyboardView();
                numberKeyboard.setPopupEnabled(true);
            } else {
                hideNumberKeyboard();
            }
        } else {
            showMainCandidate(animate);
        }
    }

    /**
     * The search type is the last index saved in preferences, 0 when none was saved; the search
     * item in the menu is marked selected.
     */
    private void openSearch() {
        SearchSuggestPopup popup = getOrCreateSearchController();
        if (popup == null) {
            return;
        }

        int lastType = AppVersionPreference.getInt(App.requireInstance(), "key_google_sug_config_minovik_search_last_index", 0);
        popup.showSearch(lastType, null);

        if (candidateMenuView != null) {
            GLView search = candidateMenuView.findViewById(R.id.control_search);
            if (search != null) {
                search.setSelected(true);
                search.invalidate();
            }
        }
    }

    public SybeZaPopup getSearchPanel() {
        return sybeZaPanel;
    }

    /**
     * Repositions the panel only while it is showing.
     */
    public void refreshSearchPanel() {
        if (sybeZaPanel != null && sybeZaPanel.isShowing()) {
            sybeZaPanel.updatePosition();
        }
    }

    /**
     * Strip alpha saved before the search panel takes over; restoreCandidateView writes it back.
     */
    private float savedAlpha;
    private GLRelativeLayout emptyLayout = null;

    /**
     * Makes the strip transparent and sends all its touches to the search panel, returning true so
     * the strip itself handles none of them. The menu is hidden, and while SybeZaPopup reports
     * being shown the page container also forwards touches until the first ACTION_UP, when that
     * listener removes itself.
     */
    private void setupTouchListeners() {
        savedAlpha = candidateContainer.getAlpha();
        candidateContainer.setAlpha(0f);
        candidateContainer.setOnTouchListener(new GLView.OnTouchListener() {
            @Override
            public boolean onTouch(GLView v, MotionEvent event) {
                sybeZaPanel.dispatchTouchEvent(event);
                return true;
            }
        });

        if (candidateMenuView != null) {
            candidateMenuView.setVisibility(View.INVISIBLE);
        }

        if (SybeZaPopup.isShown()) {
            pageContainer.setOnTouchListener(new GLView.OnTouchListener() {
                @Override
                public boolean onTouch(GLView v, MotionEvent event) {
                    sybeZaPanel.dispatchTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        pageContainer.setOnTouchListener(null);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Relies on setupTouchListeners having stored savedAlpha; the field's default of 0 would leave
     * the strip transparent.
     */
    private void restoreCandidateView() {
        candidateContainer.setAlpha(savedAlpha);
        candidateContainer.setOnTouchListener(null);
        pageContainer.setOnTouchListener(null);
        if (candidateMenuView != null) {
            candidateMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pulls the themed background down by the bottom padding; a padding of 24 px gives a bottom
     * margin of -24. resetKeyboardMargin sets it back to 0.
     */
    private void resetBottomMargin() {
        GLView backgroundView = GLThemeManager.getInstance().getBackgroundView();
        if (backgroundView != null) {
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) backgroundView.getLayoutParams();
            params.bottomMargin = -KeyboardSizeManager.getBottomPadding(AppState.getContext());
            InputViewSwitcher.getInstance().refreshLayout();
        }
    }

    private void resetKeyboardMargin() {
        GLView backgroundView = GLThemeManager.getInstance().getBackgroundView();
        if (backgroundView != null) {
            GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) backgroundView.getLayoutParams();
            params.bottomMargin = 0;
            InputViewSwitcher.getInstance().refreshLayout();
        }
    }

    /**
     * Closes the search popup, then resets the candidate state in portrait; in landscape it only
     * shows a hint toast.
     */
    private void onSettingsClick() {
        closeSearchPanel();
        if (App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            InputViewSwitcher.getInstance().resetCandidateState();
        } else {
            ToastUtils.showToast(R.string.translate_portrait_hint);
        }
    }

    /**
     * Reuses the weakly held back bar or inflates it, then applies the title color and icon tint
     * from the current theme on every call, so theme changes reach a reused bar.
     */
    @NonNull
    private GLView createBackView() {
        GLView back = null;
        if (backView != null) {
            back = backView.get();
        }
        if (back == null) {
            back = LayoutInflater.from(context).inflate(R.layout.layout_candidate_back, candidateViewGroup, false);
            backView = new WeakReference<>(back);
        }

        GLImageView backLast = (GLImageView) back.findViewById(R.id.iv_control_back_last);
        GLImageView backMain = (GLImageView) back.findViewById(R.id.iv_control_back_main);
        GLTextViewExt title = (GLTextViewExt) back.findViewById(R.id.tv_control_title);
        final com.baidu.simeji.theme.ThemeConfig theme = com.baidu.simeji.theme.ThemeManager.getInstance().getTheme();
        if (theme != null) {
            title.setTextColor(theme.getColor("convenient", "setting_icon_text_color"));
            ColorStateList tint = theme.getColorStateList("convenient", "tab_icon_color");
            Drawable lastDrawable = back.getContext().getResources().getDrawable(R.drawable.icon_back_last);
            Drawable mainDrawable = back.getContext().getResources().getDrawable(R.drawable.icon_keyboard);
            backLast.setImageDrawable(new TintedDrawableLite(lastDrawable, tint));
            backMain.setImageDrawable(new TintedDrawableLite(mainDrawable, tint));
        }
        return back;
    }

    public CandidateMenuNewView getCandidateMenu() {
        return candidateMenuView;
    }

    /**
     * Forwards the flag to the container's theme setting; a missing container is ignored.
     */
    public void setCandidateInteractive(boolean interactive) {
        if (candidateContainer != null) {
            candidateContainer.setThemeEnabled(interactive);
        }
    }

    public EmotionSuggestionView getEmotionSuggestionView() {
        if (emotionSuggestionView != null) {
            return emotionSuggestionView.get();
        }
        return null;
    }

    /**
     * With sharing enabled it goes straight to onSettingsClick; otherwise a consent dialog task is
     * queued and only acceptance continues, while showing or rejecting does nothing. Without an
     * IME or state helper nothing happens.
     */
    public void requestConvenientView() {
        if (ShareStatusPrefs.isShareEnabled()) {
            onSettingsClick();
        } else {
            if (ime != null && ime.stateHelper != null) {
                ime.stateHelper.showTask(new GdprDialogProvider(ime, new GdprDialogProvider.Listener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onReject() {

                    }

                    @Override
                    public void onAccept() {
                        onSettingsClick();
                    }
                }, GdprDialogProvider.translateKey));
            }
        }
    }

    public void resetScrollPosition() {
        if (suggestionScrollView != null) {
            suggestionScrollView.scrollToStart();
        }
    }

    public MainSuggestionScrollView getSuggestionScrollView() {
        return suggestionScrollView;
    }

    public NumberKeyboard getNumberKeyboard() {
        return numberKeyboard;
    }

    public SearchSuggestPopup getSearchController() {
        return searchController;
    }

    /**
     * Returns null while the switcher has no keyboard frame; a later call tries again, and once
     * created the same controller is returned each time.
     */
    public SearchSuggestPopup getOrCreateSearchController() {
        if (searchController == null) {
            FrameLayout root = InputViewSwitcher.getInstance().getKeyboardFrame();
            if (root == null) {
                return null;
            }
            searchController = new SearchSuggestPopup(root);
        }
        return searchController;
    }

    public int getViewType() {
        return viewType;
    }
}
