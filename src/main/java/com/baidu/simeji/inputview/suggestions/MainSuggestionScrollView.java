/*
 * Shows a horizontal strip of suggested words in a GL recycler view, with a "more" arrow that
 * opens a SuggestionPanel holding the whole list. setSuggestions is the main entry point: it
 * resets selection and paging, creates an adapter whose holder layout depends on the current
 * language, and sets which side buttons are visible. It then calls computeVisibleCount, which
 * measures words with the shared TextPaint to find how many fit and how much width is left over.
 * The view holders spread that leftover width over the items they bind, and read the background
 * and text colours that onThemeChanged2 builds. onFinishInflate must run before setSuggestions,
 * because it looks up the child views and the divider they rely on.
 */
package com.baidu.simeji.inputview.suggestions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.DividerDecoration2;
import app.ui.color.TintedDrawableLite;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import component.AppComponent;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

import util2.FeatureChecks;

import app.emoji.filter.EmojiScene;

import app.ime.AppState;

import app.input2.InputController;

import java.util.List;

import app.locale.SubtypeManager;

import app.network.NetworkUtils;

import input.InputManager;
import session.InputSession;

import app.state.StateHolder;

import app.subs.SubRegistry;

import app.suggestion.SuggestionDismissListener;
import app.suggestion.SuggestionPanel;
import app.suggestion.SuggestionTextHelper;


import app.util2.DisplayUtils;
import app.util2.ViewUtils2;

/**
 * Serves as the theme listener, the click listener for every candidate item and button, and the
 * dismiss listener of the popup panel.
 */
public class MainSuggestionScrollView extends GLLinearLayout implements ThemeManager.ThemeChangeListener, GLView.OnClickListener, SuggestionDismissListener {
    /** Scrolls the candidate list back to its first candidate. */
    public void scrollToStart() {
        // recyclerView is only assigned in onFinishInflate, so a call made before inflation
        // finishes does nothing.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Upper bound on how many words measureWords examines from a page offset; for example, offset
     * 17 examines indices 17 to 33 at most.
     */
    private static final int SUGGESTION_COUNT = 17;
    /**
     * A value of -1 means no scaling wherever a size is derived; any other value multiplies the
     * sp-based text sizes.
     */
    private float fontScale;
    private GLRecyclerView recyclerView;
    private SuggestionAdapter adapter;

    /**
     * Keyboard width left over after the visible words, set by computeVisibleCount; each holder
     * adds remainingWidth / itemCount to its item, so 120 px left over with 4 items gives each
     * item 30 px more.
     */
    private int remainingWidth;

    private SuggestedWords suggestedWords;
    private InputController textProvider;
    private CandidateActionListener actionListener;

    private Drawable itemBackground;
    private ColorStateList textColor;

    private String language;
    private DividerDecoration2 divider;
    private int dividerColor;
    private GLLinearLayoutManager layoutManager;

    private GLImageView coolfontButton;
    private GLImageView gifButton;
    private int gifButtonWidth;
    /**
     * Text chosen by SuggestionTextHelper in setSuggestions; the gif button commits its normalized
     * form, and the Hindi holder bolds the word equal to it.
     */
    private String currentText;
    /**
     * Read from the editor state's isTyped flag; it moves the Hindi highlight from the word
     * matching currentText to position 1.
     */
    private boolean isSpecialWord;
    /**
     * Horizontal padding on each side of an item: 14dp normally and 20dp for Hindi; measureWords
     * counts it twice per word.
     */
    private float itemPadding;

    /**
     * Shared by measuring and binding, and its text size is changed in several places, so every
     * measurement depends on the size set just before it.
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * Index of the highlighted item within the adapter's current page, or -1 when none is
     * selected.
     */
    private int selectedIndex = -1;
    /**
     * Absolute index of the selection in suggestedWords, passed to selectIndex; -1 when none is
     * selected.
     */
    private int selectedPosition = -1;
    /**
     * Index in suggestedWords of the first word shown in the strip.
     */
    private int pageOffset = 0;

    private Animator expandAnimator;
    private Animator collapseAnimator;

    private GLImageView moreButton;
    private SuggestionPanel popup;

    /**
     * Static, so it applies to every instance; it only takes effect at the next setSuggestions,
     * and then only when the gif button would otherwise be visible.
     */
    private static boolean sHidden = false;
    /**
     * Measured lazily by measureButtons; 0 means it has not been measured yet.
     */
    private int moreButtonWidth;
    private String inputWord;


    public MainSuggestionScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Initial padding; setSuggestions resets it for each language.
        itemPadding = DisplayUtils.dpToPx(context, 14);
    }

    /**
     * For Hindi, colours the divider from the theme's "convenient" divider_color, gives it a 0.5dp
     * height and adds it as an item decoration; for any other language it removes the divider.
     * Needs recyclerView and divider to be assigned first.
     */
    private void updateDivider() {
        if (isHindiLanguage()) {
            ThemeConfig currentTheme = ThemeManager.getInstance().getTheme();
            if (currentTheme != null) {
                int color = currentTheme.getConfigInt("convenient", "divider_color");
                divider.setColor(color);
            }
            divider.setDividerHeight(DisplayUtils.dpToPx(AppState.getContext(), 0.5f));
            recyclerView.addItemDecoration(divider);
        } else {
            recyclerView.removeItemDecoration(divider);
        }
    }

    /**
     * Returns {visibleCount, usedWidth}. The first word at offset is always counted, even when it
     * alone is wider than avaliableWidth; each later word is added only while the running total
     * fits, and the first word that does not fit ends the loop. Words of kind 1 or 2 also get
     * gifIconWidth. Example: available 600, padding 20 per side, text widths 100, 200, 250 give
     * 140, then 380, then 670 > 600, so the result is {2, 380}.
     */
    private int[] measureWords(int offset, int avaliableWidth, int gifIconWidth) {
        int visibleCount = 0;
        int currentWidth = 0;
        int limit = offset + SUGGESTION_COUNT;
        int count = suggestedWords.size();

        for (int i = offset; (i < count) && (i < limit); ++i) {
            SuggestedWords.SuggestedWordInfo word = suggestedWords.getInfo(i);
            String text = suggestedWords.getWordAt(i);
            float width = textPaint.measureText(text);
            width = measureWordWidth(word, text, width);
            if (i == 0) {
                if (word.getKind() == 1 || word.getKind() == 2) {
                    currentWidth = (int) (width + gifIconWidth + 2 * itemPadding);
                } else {
                    currentWidth = (int) (width + 2 * itemPadding);
                }
            } else {
                float adjustedWidth = width + 2 * itemPadding;
                if (word.getKind() == 1 || word.getKind() == 2) {
                    adjustedWidth = width + gifIconWidth + 2 * itemPadding;
                }
                if (currentWidth + adjustedWidth <= avaliableWidth) {
                    currentWidth += (int) adjustedWidth;
                } else {
                    break;
                }
            }
            visibleCount++;
        }

        // visibleCount is 0 only when the loop body never ran, meaning offset is at or past the
        // list size; it is forced to 1.
        if (visibleCount == 0) {
            visibleCount = 1;
        }

        // With no word measured, the used width becomes the full available width, so
        // computeVisibleCount ends with remainingWidth 0.
        if (currentWidth == 0) {
            currentWidth = avaliableWidth;
        }

        return new int[]{visibleCount, currentWidth};
    }

    /**
     * Only on API levels below Lollipop, for Hindi, and for words of kind 11 or flagged as emoji:
     * the measured width is replaced by the width of "[全]", and quadrupled when EmojiSpans finds
     * no emoji in the text for the loaded scene. In every other case the input width is returned
     * unchanged.
     */
    private float measureWordWidth(SuggestedWords.SuggestedWordInfo word, String text, float width) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isHindiLanguage() && text != null && word != null) {
            if (word.getKind() == 11 || word.isEmoji) {
                EmojiScene scene = EmojiConvenient.getInstance().loadAndGetProvider(AppState.getContext());
                width = (int) textPaint.measureText("[全]");
                if (!EmojiSpans.containsEmoji(scene, text)) {
                    width = width * 4;
                }
            }
        }
        return width;
    }

    /**
     * Built once and reused; it turns moreButton from 180 to 360 degrees over 200 ms and is
     * started when the panel is dismissed.
     */
    private void ensureRotateUpAnimator() {
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(moreButton, "rotation", 180.0F, 360.0F);
            collapseAnimator.setDuration(200);
            collapseAnimator.setTarget(moreButton);
        }
    }

    /**
     * Built once and reused; it turns moreButton from 0 to 180 degrees over 200 ms and is started
     * when the panel is shown.
     */
    private void ensureRotateDownAnimator() {
        if (expandAnimator == null) {
            expandAnimator = ObjectAnimator.ofFloat(moreButton, "rotation", 0.0F, 180.0F);
            expandAnimator.setDuration(200);
            expandAnimator.setTarget(moreButton);
        }
    }

    /**
     * Starts from the last keyboard width and reserves the gif button's width when the screen
     * feature is enabled, the network is up and the state flag is off. The width of "[全]" at 8sp
     * (scaled) stands in for the gif icon added to kind 1 and 2 words. Words are then measured at
     * 20sp for Chinese or Hindi and 18sp otherwise. Sets remainingWidth as a side effect.
     */
    private int computeVisibleCount(int offset) {
        int availableWidth = KeyboardSizeManager.getLastKeyboardWidth(getContext());
        boolean isOpenGifScreen = FeatureChecks.isScreenFeatureEnabled() && NetworkUtils.isNetworkAvailable() && !StateHolder.getInstance().getFlag();
        if (isOpenGifScreen) {
            availableWidth -= gifButtonWidth;
        }
        // mock text size for gif icon
        float suggestionSize;
        if (fontScale == -1f) {
            suggestionSize = DisplayUtils.spToPx(getContext(), 8);
        } else {
            suggestionSize = DisplayUtils.spToPx(getContext(), 8) * fontScale;
        }
        textPaint.setTextSize(suggestionSize);
        int gifIconSize = (int) textPaint.measureText("[全]");

        if (isChineseLanguage() || isHindiLanguage()) {
            float textHeight;
            textHeight = DisplayUtils.spToPx(getContext(), 20);
            if (fontScale != -1) {
                textHeight *= fontScale;
            }
            textPaint.setTextSize(textHeight);
        } else {
            float textHeight;
            textHeight = DisplayUtils.spToPx(getContext(), 18);
            if (fontScale != -1) {
                textHeight *= fontScale;
            }
            textPaint.setTextSize(textHeight);
        }
        int[] res = measureWords(offset, availableWidth, gifIconSize);
        int visibleCount = res[0];
        int totalWidth = res[1];

        // not enough,shrink it
        if (suggestedWords.size() > visibleCount) {
            availableWidth -= moreButtonWidth;
            boolean enableConvenientIcon = StateHolder.getInstance().getFlag();
            if (enableConvenientIcon) {
                availableWidth -= getResources().getDimensionPixelSize(R.dimen.convenient_layout_button_width);
            }
            res = measureWords(offset, availableWidth, gifIconSize);
            visibleCount = res[0];
            totalWidth = res[1];
        }
        // Can be negative when the first word alone is wider than the available width; the holders
        // then shrink each item by their share.
        remainingWidth = availableWidth - totalWidth;
        return visibleCount;
    }

    /**
     * Uses the panel's own isAttached state, while isPopupAttached below checks for a parent view;
     * the holders use the latter to suppress their bold highlight while the panel is up.
     */
    private boolean isPopupShowing() {
        return popup != null && popup.isAttached();
    }

    private boolean isPopupAttached() {
        return popup != null && popup.getParent() != null;
    }

    /**
     * True for the language "hi-abc", or when the current mixed family string contains the
     * language code.
     */
    private boolean isHindiLanguage() {
        String currentFamily = SubtypeManager.getCurrentMixedFamily();
        boolean isHindiAbc = TextUtils.equals(language, "hi-abc");
        return isHindiAbc || (currentFamily != null && currentFamily.contains(language));
    }

    private boolean isChineseLanguage() {
        return TextUtils.equals(language, "zh");
    }

    /**
     * Measures each button with UNSPECIFIED specs to get its natural width; the gif width gets 8dp
     * extra. A width of 0 marks a button as not yet measured, so a button that measures to 0 is
     * measured again on the next call.
     */
    private void measureButtons() {
        if (gifButtonWidth == 0) {
            int widthMeasureSpec = GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED);
            gifButton.measure(widthMeasureSpec, heightMeasureSpec);
            gifButtonWidth = gifButton.getMeasuredWidth() + DisplayUtils.dpToPx(getContext(), 8);
        }
        if (moreButtonWidth == 0) {
            int widthMeasureSpec = GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED);
            moreButton.measure(widthMeasureSpec, heightMeasureSpec);
            moreButtonWidth = moreButton.getMeasuredWidth();
        }
    }

    /**
     * Plays feedback and clears the suggestions of another view registered with InputManager as
     * its suggestion scroll view. It then closes the panel through refreshSuggestions, which
     * dismisses it when it is showing, and finally hands the word to
     * actionListener.pickSuggestion.
     */
    private void onSuggestionSelected(SuggestedWords.SuggestedWordInfo word) {
        ListenerRegistry.getInstance().performFeedback(-15, this);

        // clear the suggestions of another owner view
        InputManager session = InputManager.getInstance();
        MainSuggestionScrollView currentOwner = null;
        if (session != null) {
            currentOwner = session.getSuggestionScrollView();
        }
        if (currentOwner != null && currentOwner != this) {
            currentOwner.setSuggestions(SuggestedWords.EMPTY);
        }

        // close the popup if it is shown.
        if (isPopupShowing()) {
            refreshSuggestions();
        }
        if (actionListener != null) {
            actionListener.pickSuggestion(word);
        }
    }

    /**
     * Stored in the static sHidden, so it affects every instance from their next setSuggestions
     * call.
     */
    public static void setGifButtonHidden(boolean hidden) {
        sHidden = hidden;
    }

    /**
     * Toggles the panel, creating it lazily with this view as its dismiss listener. When it is
     * showing, it is dismissed and, for languages other than Chinese, the strip is refilled with
     * the page at pageOffset. Otherwise the strip is refilled from page 0, the panel gets the full
     * list and the strip's item count, the panel is shown and the arrow turns down.
     */
    private void refreshSuggestions() {
        if (popup == null) {
            popup = new SuggestionPanel(getContext());
            popup.setListener(this);
            popup.setCandidateListener(actionListener);
        }
        if (isPopupShowing()) {
            if (popup != null) {
                popup.dismiss();
            }
            if (!isChineseLanguage()) {
                List<SuggestedWords.SuggestedWordInfo> allWords = suggestedWords.getWords();
                if (allWords != null && !allWords.isEmpty()) {
                    int visibleCount = computeVisibleCount(pageOffset);
                    // When pageOffset is below the list size, measureWords never returns more
                    // words than remain after it, which keeps this subList end inside the list.
                    List<SuggestedWords.SuggestedWordInfo> data = suggestedWords.getWords().subList(pageOffset, pageOffset + visibleCount);
                    if (adapter != null) {
                        adapter.setItems(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (!isChineseLanguage()) {
                List<SuggestedWords.SuggestedWordInfo> allWords = suggestedWords.getWords();
                if (allWords != null && !allWords.isEmpty()) {
                    int visibleCount = computeVisibleCount(0);
                    List<SuggestedWords.SuggestedWordInfo> data = suggestedWords.getWords().subList(0, visibleCount);
                    if (adapter != null) {
                        adapter.setItems(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (adapter != null) {
                popup.setSuggestions(suggestedWords, adapter.getItemCount());
            }
            popup.show();
            ensureRotateDownAnimator();
            expandAnimator.start();
            if (isChineseLanguage()) {
                // For Chinese, scrolls the session's scroller to the typed word's index.
                InputManager.getInstance().getSessionState().scroller.scrollTo(suggestedWords.typedIndex, 0, false);
            }
        }
    }

    /**
     * Moves the selection one word forward. selectedPosition is capped at the last word.
     * selectedIndex advances within the page, and at the page's end pageOffset jumps by the page
     * size and the next page is loaded with selectedIndex 0. Example: 10 words with 4 per page;
     * the fifth call sets pageOffset 4, selectedIndex 0 and selectedPosition 4. Needs the adapter
     * created by setSuggestions.
     */
    public void selectNextCandidate() {
        if (selectedPosition < suggestedWords.size() - 1) {
            selectedPosition++;
        }
        if (selectedIndex < adapter.getItemCount() - 1) {
            ++selectedIndex;
            adapter.notifyDataSetChanged();
        } else {
            pageOffset += adapter.getItemCount();
            // check if next page is available
            if (pageOffset < suggestedWords.size()) {
                selectedIndex = 0;
                int count = computeVisibleCount(pageOffset);
                List<SuggestedWords.SuggestedWordInfo> data = suggestedWords.getWords().subList(pageOffset, pageOffset + count);
                adapter.setItems(data);
                adapter.notifyDataSetChanged();

            } else {
                // No further page: pageOffset is restored, so the strip and the highlight stay on
                // the last item.
                pageOffset -= adapter.getItemCount();
            }
        }

        // The absolute position is pushed back into the word list, even when only the page
        // changed.
        suggestedWords.selectIndex(selectedPosition);
    }

    public void setInputController(InputController provider) {
        this.textProvider = provider;
    }

    public void setActionListener(CandidateActionListener listener) {
        actionListener = listener;
    }

    public void setSuggestions(SuggestedWords wordList) {
        suggestedWords = wordList;

        // An empty list closes a showing panel and empties the strip, and leaves the selection,
        // paging and language state as they were.
        if (wordList.isEmpty()) {
            if (isPopupShowing()) {
                refreshSuggestions();
            }
            if (adapter != null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // A new non-empty list always starts unselected on its first page.
        selectedPosition = -1;
        selectedIndex = -1;
        pageOffset = 0;
        String newLanguage = SubtypeManager.getCurrentSubtype().getLocale().getLanguage();
        // Holder types are chosen by language when holders are created, so a language change needs
        // a new adapter to get the matching layout; the divider is updated for the new language as
        // well.
        if (adapter == null || !newLanguage.equals(language)) {
            adapter = null;
            language = newLanguage;
            adapter = new SuggestionAdapter();
            updateDivider();
            recyclerView.setAdapter(adapter);
        }
        // Padding changes apply to holders created from now on, since the holders read itemPadding
        // in their constructors.
        if (!isHindiLanguage()) {
            recyclerView.removeItemDecoration(divider);
            itemPadding = DisplayUtils.dpToPx(AppState.getContext(), 14);
        } else {
            itemPadding = DisplayUtils.dpToPx(AppState.getContext(), 20);
        }
        // The gif button is GONE when the screen feature is off or the network is down; otherwise
        // sHidden picks INVISIBLE, which keeps its space, or VISIBLE.
        if (FeatureChecks.isScreenFeatureEnabled()) {
            if (!NetworkUtils.isNetworkAvailable()) {
                gifButton.setVisibility(GLView.GONE);
            } else {
                gifButton.setVisibility(sHidden ? GLView.INVISIBLE : GLView.VISIBLE);
            }
        } else {
            gifButton.setVisibility(GLView.GONE);
        }
        // When cool fonts are allowed but not yet enabled, the cool font button takes the gif
        // button's place. The statistics event fires only when the button was not already shown
        // and the list has a non-empty word.
        if (SubRegistry.getInstance().getConditionUtilsSub().isCoolFontEnabled() && !SubRegistry.getInstance().getCoolFontSub().isEnabled()) {
            if (!coolfontButton.isShown()) {
                if (suggestedWords != null && suggestedWords.getFirstNonEmptyInfo() != null) {
                    StatisticManager2.onEvent(102000);
                }
            }
            coolfontButton.setVisibility(GLView.VISIBLE);
            gifButton.setVisibility(GLView.GONE);
        } else {
            coolfontButton.setVisibility(GLView.GONE);
        }
        // While the state flag is set, both buttons are hidden whatever was decided above.
        if (StateHolder.getInstance().getFlag()) {
            coolfontButton.setVisibility(GLView.GONE);
            gifButton.setVisibility(GLView.GONE);
        }
        // When there is no editor state, inputWord and isSpecialWord keep their previous values.
        com.android.inputmethod.latin.EditorState editorState = InputManager.getInstance().getImeHelper().getSettings();
        if (editorState != null) {
            inputWord = editorState.getText();
            isSpecialWord = editorState.isTyped();
        }
        if (SuggestedWords.EMPTY != wordList) {
            currentText = SuggestionTextHelper.getSuggestionText(wordList, isSpecialWord);

        } else {
            if (isPopupShowing()) {
                refreshSuggestions();
            }
        }

        // Must come before computeVisibleCount, which subtracts the measured button widths.
        measureButtons();
        float textSize = DisplayUtils.spToPx(getContext(), 20);
        textPaint
                .setTextSize(fontScale != -1 ? textSize * fontScale : textSize);
        // Always measures from the start of the list, matching the reset pageOffset.
        int count = computeVisibleCount(0);
        // for big fontsize
        List<SuggestedWords.SuggestedWordInfo> data = suggestedWords.getWords().subList(0, count);
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        // The arrow appears only when some words did not fit, and its rotation is reset to the
        // collapsed position.
        moreButton.setVisibility(wordList.size() > count ? GLView.VISIBLE
                : GLView.GONE);
        moreButton.setRotation(0);
        // A panel that is still attached is given the new list and the new strip item count.
        if (isPopupAttached()) {
            popup.setSuggestions(suggestedWords, adapter.getItemCount());
        }
    }

    /**
     * Takes effect at the next measurement or bind, since sizes are derived from fontScale each
     * time.
     */
    public void updateFontScale() {
        fontScale = KeyboardSizeManager.getFontSize();
    }

    @Override
    public void onDismiss() {
        // Turns the arrow back up, then removes the panel and drops it, so the next
        // refreshSuggestions creates a fresh panel.
        ensureRotateUpAnimator();
        collapseAnimator.start();
        ViewUtils2.removeFromParent(popup);
        popup = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so theme callbacks only arrive while
        // the view is attached.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    public void onClick(GLView v) {
        Object tag = v.getTag();
        if (tag instanceof SuggestedWords.SuggestedWordInfo) {
            SuggestedWords.SuggestedWordInfo word = (SuggestedWords.SuggestedWordInfo) tag;
            onSuggestionSelected(word);
        }
        InputManager.getInstance().resetSelection();
        int id = v.getId();
        // For the more button, the item that the Chinese holder (position 0) or the Hindi holder
        // (position 1) may draw bold is rebound, since that choice depends on whether the panel is
        // attached; refreshSuggestions then toggles the panel.
        if (id == R.id.candidate_more) {
            StatisticManager2.onEvent(100462);
            if (isChineseLanguage()) {
                adapter.notifyItemChanged(0);
            } else if (isHindiLanguage()) {
                adapter.notifyItemChanged(1);
            }
            refreshSuggestions();
        } else if (id == R.id.candidate_coolfont_button) {
            // The cool font button sends code -49 to the action listener.
            actionListener.onCodeInput(-49, 0, 0, false);
            StatisticManager2.onEvent(102001);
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
        fontScale = KeyboardSizeManager.getFontSize();
        recyclerView = (GLRecyclerView) findViewById(R.id.candidate_recycler_view);
        moreButton = (GLImageView) findViewById(R.id.candidate_more);
        gifButton = (GLImageView) findViewById(R.id.candidate_gif_button);

        layoutManager = new GLLinearLayoutManager(getContext());
        // horizontal
        layoutManager.setOrientation(GLLinearLayoutManager.HORIZONTAL);
        language = SubtypeManager.getCurrentSubtype().getLocale().getLanguage();
        divider = new DividerDecoration2();
        updateDivider();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        moreButton.setVisibility(GLView.GONE);
        moreButton.setOnClickListener(this);
        coolfontButton = (GLImageView) findViewById(R.id.candidate_coolfont_button);
        coolfontButton.setOnClickListener(this);
        // At inflation, gif visibility depends only on the network and the state flag;
        // setSuggestions applies the full rules later.
        boolean isOpenGifScreen = NetworkUtils.isNetworkAvailable();
        gifButton.setVisibility(isOpenGifScreen ? GLView.VISIBLE : GLView.GONE);
        if (StateHolder.getInstance().getFlag()) {
            gifButton.setVisibility(GLView.GONE);
        }
        gifButton.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                ListenerRegistry.getInstance().performFeedback(-15, v);
                StatisticManager2.onEvent(100276);
                if (suggestedWords != null) {
                    String text = null;
                    if (textProvider != null) {
                        text = textProvider.normalizeText(currentText);
                        if (text != null) {
                            text = text.trim();
                        }
                    }
                    InputManager.setEntryType(1);
                    InputManager.getInstance().clear();
                    InputManager.getInstance().commitText(text);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int height = KeyboardSizeManager.getBottomPadding(getContext());
            // The height is always the keyboard bottom
            // padding, whatever the parent asks. Exceptions while measuring are printed and
            // swallowed.
            super.onMeasure(widthMeasureSpec,
                    GLView.MeasureSpec.makeMeasureSpec(height, GLView.MeasureSpec.EXACTLY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * items holds the current page, normally a subList view of the word list; null counts as zero
     * items.
     */
    class SuggestionAdapter extends GLRecyclerView.Adapter<GLRecyclerView.ViewHolder> {
        private List<SuggestedWords.SuggestedWordInfo> items;

        void setItems(List<SuggestedWords.SuggestedWordInfo> words) {
            items = words;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            // Each holder's type was fixed when it was created, so the bind is chosen by checking
            // its class.
            if (holder instanceof ChineseViewHolder) {
                ((ChineseViewHolder) holder).bind(items.get(position), position);
            } else if (holder instanceof JapaneseViewHolder) {
                ((JapaneseViewHolder) holder).bind(items.get(position), position);
            } else if (holder instanceof HindiViewHolder) {
                ((HindiViewHolder) holder).bind(items.get(position), position);
            }
        }

        @Override
        public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent,
                                                            int viewType) {
            Context context = MainSuggestionScrollView.this.getContext();
            if (context == null) {
                return null;
            }

            if (isChineseLanguage()) {
                GLView v = LayoutInflater.from(context).inflate(
                        R.layout.item_suggested_word_view_cn, parent, false);
                return new ChineseViewHolder(v);
            } else if (isHindiLanguage()) {
                GLView v = LayoutInflater.from(context).inflate(
                        R.layout.item_suggested_word_view_hi, parent, false);
                return new HindiViewHolder(v);
            } else {
                GLView v = LayoutInflater.from(context).inflate(
                        R.layout.item_suggested_word_view_ja, parent, false);
                return new JapaneseViewHolder(v);
            }
        }
    }

    /**
     * Holder for every language other than Chinese and Hindi; its padding and click listener are
     * set once at creation.
     */
    class JapaneseViewHolder extends GLRecyclerView.ViewHolder {

        SuggestedWordViewJA suggestionView;

        JapaneseViewHolder(GLView itemView) {
            super(itemView);
            suggestionView = (SuggestedWordViewJA) itemView
                    .findViewById(R.id.sug_view_ja);
            suggestionView.setOnClickListener(MainSuggestionScrollView.this);
            suggestionView.setPadding((int) itemPadding, 0, (int) itemPadding, 0);
            suggestionView.setClickable(true);
        }

        void bind(SuggestedWords.SuggestedWordInfo word, int position) {
            // The item gets its share of remainingWidth plus both paddings, using integer
            // division; for example, 120 left over, 4 items and 20 px padding give 30 + 40 = 70.
            suggestionView.updateWidth(word, (int) (remainingWidth / adapter.getItemCount() + 2 * itemPadding));
            suggestionView.setTag(word);
            if (itemBackground != null) {
                // Each item gets its own drawable from the constant state, so pressed and selected
                // states are not shared between items.
                if (itemBackground.getConstantState() != null) {
                    suggestionView.setBackgroundDrawable(itemBackground
                            .getConstantState().newDrawable());
                }

            }
            // Only the item at selectedIndex is drawn bold in the selected colour, and only while
            // no panel is attached.
            if (!isPopupAttached() && position == selectedIndex) {
                if (textColor != null) {
                    int color = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                    suggestionView.applyStyle(ColorStateList.valueOf(color), Typeface.DEFAULT_BOLD);

                }
                suggestionView.setKeepBold(true);
            } else {
                if (textColor != null) {
                    suggestionView.applyStyle(textColor, Typeface.DEFAULT);
                }
                suggestionView.setKeepBold(false);
            }
            suggestionView.setTextSize(fontScale != -1f ? 18 * fontScale : 18);
        }
    }

    class HindiViewHolder extends GLRecyclerView.ViewHolder {
        SuggestedWordViewHI suggestionView;

        HindiViewHolder(GLView itemView) {
            super(itemView);
            suggestionView = (SuggestedWordViewHI) itemView.findViewById(R.id.sug_view_hi);
            suggestionView.setOnClickListener(MainSuggestionScrollView.this);
            suggestionView.setPadding((int) itemPadding, 0, (int) itemPadding, 0);
            suggestionView.setClickable(true);

        }

        void bind(SuggestedWords.SuggestedWordInfo word, int position) {
            suggestionView.setTag(word);
            if (itemBackground != null) {
                if (itemBackground.getConstantState() != null) {
                    suggestionView.setBackgroundDrawable(itemBackground
                            .getConstantState().newDrawable());
                }
            }
            // Bolds the word equal to currentText unless isSpecialWord is set; in that case
            // position 1 is bolded instead, and nothing is bolded while the panel is attached.
            if (word != null && TextUtils.equals(word.word, currentText) && !isPopupAttached() && !isSpecialWord) {
                if (textColor != null) {
                    int color = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                    suggestionView.applyStyle(ColorStateList.valueOf(color), Typeface.DEFAULT_BOLD);
                }
                suggestionView.setKeepBold(true);
            } else if (isSpecialWord && position == 1 && !isPopupAttached()) {
                if (textColor != null) {
                    int color = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                    suggestionView.applyStyle(ColorStateList.valueOf(color), Typeface.DEFAULT_BOLD);
                }
                suggestionView.setKeepBold(true);
            } else {
                if (textColor != null) {
                    suggestionView.applyStyle(textColor, Typeface.DEFAULT);
                }
                suggestionView.setKeepBold(false);
            }
            suggestionView.setTextSize(fontScale != -1f ? 20 * fontScale : 20);
            suggestionView.updateWidth(word, (int) (remainingWidth / adapter.getItemCount() + 2 * itemPadding));
        }
    }

    /**
     * Chinese holder, a single line of centred text; its padding and click listener are set at
     * creation.
     */
    class ChineseViewHolder extends GLRecyclerView.ViewHolder {

        SuggestedWordViewCN suggestionView;

        public ChineseViewHolder(GLView itemView) {
            super(itemView);
            suggestionView = (SuggestedWordViewCN) itemView.findViewById(R.id.sug_view_cn);
            suggestionView.setGravity(Gravity.CENTER);
            suggestionView.setEllipsize(TextUtils.TruncateAt.END);
            suggestionView.setOnClickListener(MainSuggestionScrollView.this);
            suggestionView.setClickable(true);
            suggestionView.setPadding((int) itemPadding, 0, (int) itemPadding, 0);
            suggestionView.setSingleLine();
            suggestionView.setEllipsize(TextUtils.TruncateAt.START);
        }

        void bind(SuggestedWords.SuggestedWordInfo word, int position) {
            // Measures the word at 20sp (scaled) with the shared paint, and sets the item width to
            // that plus both paddings plus its share of remainingWidth. Example: text 100, padding
            // 20, 90 left over across 3 items gives 100 + 40 + 30 = 170.
            String text = word.word;

            float textSize = 0f;
            textSize = DisplayUtils.spToPx(getContext(), 20);
            if (fontScale != -1) {
                textSize *= fontScale;
            }
            textPaint.setTextSize(textSize);
            float data;
            data = textPaint.measureText(text, 0, text.length());

            GLViewGroup.LayoutParams params = suggestionView.getLayoutParams();
            params.width = (int) (data + 2 * itemPadding + remainingWidth / adapter.getItemCount());
            suggestionView.setLayoutParams(params);
            suggestionView.setText(text);
            if (itemBackground != null) {
                if (itemBackground.getConstantState() != null) {
                    suggestionView.setBackgroundDrawable(itemBackground
                            .getConstantState().newDrawable());
                }
            }
            if (textColor != null) {
                suggestionView.setTextColor(textColor);
            }
            suggestionView.setTag(word);
            // The first item is bolded in the selected colour unless the list is a prediction, a
            // panel is attached or the settings flag is on.
            if (position == 0 && !suggestedWords.isPrediction() && !isPopupAttached() && !AppComponent.getInstance().getSettings().isEnabled()) {
                if (textColor != null) {
                    suggestionView.setTextColor(textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0));
                }
                suggestionView.setTypeface(Typeface.DEFAULT_BOLD);
                suggestionView.setKeepBold(true);
            } else {//Default Behavior
                if (textColor != null) {
                    suggestionView.setTextColor(textColor);
                }
                suggestionView.setTypeface(Typeface.DEFAULT);
                suggestionView.setKeepBold(false);
            }
            suggestionView.setTextSize(fontScale != -1f ? 20 * fontScale : 20);

        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig config) {
        if (config != null) {
            ColorStateList textColors = config.getColorStateList("candidate", "suggestion_text_color");

            StateListDrawable backgroundDrawable = new StateListDrawable();
            ColorDrawable pressDrawable = new ColorDrawable();
            pressDrawable.setAlpha(0);

            ColorDrawable selectDrawable = new ColorDrawable();
            int selectColor = textColors.getColorForState(new int[]{android.R.attr.state_selected}, 0);
            // Keeps the RGB of the selected text colour with alpha 0x32; for example, 0xFFFF8800
            // becomes 0x32FF8800.
            selectDrawable.setColor(0x32000000 | (selectColor & 0x00FFFFFF));

            // A StateListDrawable uses the first state that matches, so pressed and selected come
            // before the transparent enabled entry.
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, selectDrawable);
            backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
            backgroundDrawable.addState(new int[]{android.R.attr.state_enabled}, pressDrawable);
            itemBackground = backgroundDrawable;

            // The empty state set matches any state, so it must come last; pressed text uses the
            // selected colour, and the default falls back to white.
            int[][] states = new int[][]{
                    {android.R.attr.state_selected}, // selected
                    {android.R.attr.state_pressed}, // pressed
                    new int[0] // default
            };
            int[] colors = new int[]{
                    textColors.getColorForState(new int[]{android.R.attr.state_selected}, 0),
                    textColors.getColorForState(new int[]{android.R.attr.state_selected}, 0),
                    textColors.getColorForState(new int[0], 0xffffffff)
            };

            textColor = new ColorStateList(states, colors);

            ColorStateList iconColors = config.getColorStateList("convenient", "tab_icon_color");
            Drawable gifIcon = gifButton.getResources().getDrawable(R.drawable.candidate_black_gif);
            gifButton.setImageDrawable(new TintedDrawableLite(gifIcon, iconColors));

            Drawable coolfontDrawable = getResources().getDrawable(R.drawable.candidate_coolfont);
            coolfontButton.setImageDrawable(new TintedDrawableLite(coolfontDrawable, iconColors));
            textColors = config.getColorStateList("candidate", "suggestion_text_color");

            Drawable arrow = getResources().getDrawable(R.drawable.icon_arrow_down);
            // Only Hindi uses the divider, so only then is it recoloured.
            if (isHindiLanguage()) {
                dividerColor = config.getConfigInt("convenient", "divider_color");
                divider.setColor(dividerColor);
            }
            moreButton.setImageDrawable(new TintedDrawableLite(arrow, textColors));
            // apply the color theme for search key, which reuse the color of candidate
            GLImageView btn = (GLImageView) findViewById(R.id.emoji_search_candidate_back);
            Drawable backIcon = getResources().getDrawable(R.drawable.icn_back);
            btn.setImageDrawable(new TintedDrawableLite(backIcon, textColors));
        }
    }

}
