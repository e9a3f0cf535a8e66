/*
 * Shows a strip of six suggestion cells: three word cells, plus three emoji cells inside an emoji
 * row that can replace the third word cell. `setSuggestions` stores the list and may reorder its
 * first entries based on a suggestion key and the typed word. It then picks a three- or five-cell
 * layout and binds each entry to a cell, setting its visibility, its highlight and a tag that
 * holds the entry's index. Clicks go to `onClick`, which reads that tag to log statistics about
 * the tapped entry and then notifies `InputManager`. `onFinishInflate` must run before either
 * `setSuggestions` overload, because it fills the cell array that both of them index.
 */
package com.baidu.simeji.inputview.suggestions.qatest;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.inputview.suggestions.SuggestedWordView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.sampling.SessionLogHelper;

import app.startup.StartupManager;

import app.keyboard.settings.KeyboardSettings;

import input.InputManager;

import symbols.SymbolUtils;

import app.suggestion.SuggestionTextHelper;

import app.ime.ImeHelper;

import com.android.inputmethod.latin.EditorState;

public class QAMainSuggestionView extends LinearLayout implements ThemeManager.ThemeChangeListener, View.OnClickListener {

    /**
     * Filled by `onFinishInflate`: slots 0-2 are the word cells and slots 3-5 are the emoji cells
     * inside `emojiLayout`.
     */
    private QASuggestedWordView[] suggestedWordViews;
    private SuggestedWords suggestions;

    private boolean suggestionsSet = false;
    private boolean suggestionsUpdated = false;
    private LinearLayout emojiLayout;
    private boolean viewTypeList = false;

    private KeyboardSettings settingValues;
    /**
     * The last cell bound with a highlight in `setSuggestions`; `clearSelection` sets it back to
     * null.
     */
    private SuggestedWords.SuggestedWordInfo highlightWord;
    private int lastCount = 0;
    /**
     * Recomputed only when a non-empty list other than `SuggestedWords.EMPTY` arrives; otherwise
     * the previous key stays and is still used for exact-match checks.
     */
    private String suggestionKey;

    public QAMainSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only with at least four entries where the third has `extendedLayout` set. For example,
     * four entries with entry 2 flagged gives the five-cell layout.
     */
    private boolean isExtendedLayout() {
        return suggestions != null && suggestions.size() > 3 && suggestions.getWord(
                2) != null && suggestions.getWord(2).extendedLayout;
    }

    @Override
    public void onThemeChanged2(ThemeConfig newConfig) {
    }

    /**
     * Only logs. It never changes the list or commits text, and it runs `reportFirstWordShown`
     * before the range check, so that method sees out-of-range indices too.
     */
    private void onCandidateClicked(int index) {

        reportFirstWordShown(index);

        if (index >= 0 && index < suggestions.size()) {
            SuggestedWords.SuggestedWordInfo sw = suggestions.getWordList().get(index);
            if (sw != null) {
                // Words of kind 16 skip the session key-up record; every other tapped word records
                // one.
                if (!sw.isKindOf(16)) {
                    SessionLogHelper.getInstance().onKeyUp("candidate", -1, -1, -1L);
                }
            }
            if (sw != null && sw.isSpecial) {
                // Fires event 100221 once, at the first non-emoji entry; if every entry is an
                // emoji, no event is sent.
                for (int i = 0; i < suggestions.getWordList().size(); i++) {
                    if (suggestions.getWordList().get(i).isEmoji) {
                        continue;
                    }
                    StatisticManager2.onEvent(100221);
                    break;
                }
                // A special emoji both starts `StartupManager` and logs 100330; a non-special
                // emoji does the same but logs 100334.
                if (sw.isEmoji) {
                    StartupManager.getInstance().start();
                    StatisticManager2.onEvent(100330);
                }
            } else if (sw != null && !sw.isSpecial && sw.isEmoji) {
                StartupManager.getInstance().start();
                StatisticManager2.onEvent(100334);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Integer tags are the entry indices set in `setSuggestions`, so a view without an Integer
        // tag skips candidate logging.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            onCandidateClicked((int) tag);
        }

        // Sent for every click, including clicks on untagged views and the more button.
        InputManager.getInstance().notifyCandidateClick();
        if (v.getId() == R.id.candidate_more) {
            StatisticManager2.onEvent(100462);
            onMoreClicked();
        }
    }

    private void onMoreClicked() {

    }

    /**
     * `setSelected(false)` on a ViewGroup also reaches its own children, so the emoji cells inside
     * `emojiLayout` are cleared too, and each cell's `setSelected` override restores the normal
     * typeface.
     */
    private void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPressed(false);
            child.setSelected(false);
        }
        highlightWord = null;
    }

    public void setViewTypeList(boolean isTypeList) {
        viewTypeList = isTypeList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration on attach is paired with removal on detach, so the theme manager does not
        // hold on to a detached strip.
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

        // Array order matters: the five-cell layout in `setSuggestions` maps entries 2-4 onto
        // slots 3-5 by index.
        suggestedWordViews = new QASuggestedWordView[6];
        suggestedWordViews[0] = (QASuggestedWordView) findViewById(R.id.candidate_word_0);
        suggestedWordViews[0].setOnClickListener(this);
        suggestedWordViews[1] = (QASuggestedWordView) findViewById(R.id.candidate_word_1);
        suggestedWordViews[1].setOnClickListener(this);
        suggestedWordViews[2] = (QASuggestedWordView) findViewById(R.id.candidate_word_2);
        suggestedWordViews[2].setOnClickListener(this);
        suggestedWordViews[3] = (QASuggestedWordView) findViewById(R.id.candidate_emoji_1);
        suggestedWordViews[3].setOnClickListener(this);
        suggestedWordViews[4] = (QASuggestedWordView) findViewById(R.id.candidate_emoji_2);
        suggestedWordViews[4].setOnClickListener(this);
        suggestedWordViews[5] = (QASuggestedWordView) findViewById(R.id.candidate_emoji_3);
        suggestedWordViews[5].setOnClickListener(this);
        emojiLayout = (LinearLayout) findViewById(R.id.ll_candidate_emoji);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The height is forced to exactly `KeyboardSizeManager`'s bottom padding whatever the
            // parent asks for; only the width spec passes through. A measuring exception is
            // printed and swallowed.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    KeyboardSizeManager.getBottomPadding(getContext()),
                    MeasureSpec.EXACTLY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SuggestedWords getSuggestedWords() {
        return suggestions;
    }

    public void setSuggestions(SuggestedWords words) {
        // Cleared first, so a cell bolded for the previous list does not stay highlighted.
        clearSelection();
        suggestionsSet = true;
        suggestionsUpdated = true;
        // Null becomes the empty list so later `size()` calls are safe; an empty list returns at
        // once and leaves the cells as they were.
        if (words == null) {
            suggestions = SuggestedWords.EMPTY;
        } else {
            suggestions = words;
        }
        if (suggestions.size() == 0) {
            return;
        }

        EditorState state = InputManager.getInstance().getImeHelper().getEditorState();
        // A missing editor state counts as not composing.
        boolean typed = state != null ? state.isComposing() : false;
        if (SuggestedWords.EMPTY != words) {
            suggestionKey = SuggestionTextHelper.getSuggestionKey(words, typed);
        }

        // Reordering needs two or more entries and a type other than 8, 9 or 10. With no key, the
        // first two are swapped when there is no typed word; otherwise only emoji are moved. When
        // the key equals entry 0's text, the first two are swapped. For example, key "the" with
        // ["the","then","they"] gives ["then","the","they"], assuming no emoji moves.
        if (suggestions != null && suggestions.size() > 1 && suggestions.suggestionType != 8 && suggestions.suggestionType != 9 && suggestions.suggestionType != 10) {
            if (suggestionKey == null) {
                if (suggestions.typedWord == null) {
                    swapFirstTwoCandidates();
                } else {
                    moveEmojiCandidates();
                }
            } else if (suggestionKey != null && suggestionKey.equals(suggestions.getWord(0).word)) {
                swapFirstTwoCandidates();
            }
        }

        int count = isExtendedLayout() ? 5 : 3;

        boolean typing = state != null ? state.isComposing() : false;
        // While composing, unless the list sets `keepAll`, every cell whose text differs from the
        // key is hidden.
        boolean filterExactMatch = typing && !suggestions.keepAll;
        // In the five-cell layout, the third word cell gives way to the emoji row; in the
        // three-cell layout, the row is hidden.
        if (count > 3) {
            suggestedWordViews[2].setVisibility(View.GONE);
            emojiLayout.setVisibility(View.VISIBLE);
        } else {
            suggestedWordViews[2].setVisibility(View.VISIBLE);
            emojiLayout.setVisibility(View.GONE);
        }

        if (suggestions != null) {
            if (count == 3) {
                int validWordCount = suggestions.size();
                for (int i = 0; i < 3; i++) {
                    QASuggestedWordView v = suggestedWordViews[i];
                    if (validWordCount > i) {
                        SuggestedWords.SuggestedWordInfo word = suggestions.getWord(i);
                        word.position = i;
                        word.suggestionType = words.suggestionType;
                        boolean exactMatch = suggestionKey != null && suggestionKey.equals(word.word);
                        v.setVisibility(filterExactMatch && !(exactMatch) ? View.GONE : View.VISIBLE);
                        // The highlight goes in as the bold flag, and `viewTypeList` goes in as
                        // the cell's auto-correct flag, which decides whether quotes can be added.
                        v.updateSuggestion(word, (exactMatch || words.highlightAll), viewTypeList);
                        v.setClickable(true);
                        // The entry index read back by `onClick`.
                        v.setTag(i);
                        // When `highlightAll` is set, every filled cell is selected and
                        // `highlightWord` ends up as the last one.
                        if (exactMatch || words.highlightAll) {
                            v.setSelected(true);
                            highlightWord = word;
                        }
                    } else {
                        // With exactly two entries, the third cell stays INVISIBLE so it keeps its
                        // space, unless filtering hides it completely.
                        if (validWordCount == 2 && i == 2) {
                            v.setVisibility(filterExactMatch ? View.GONE : View.INVISIBLE);
                        } else {
                            v.setClickable(false);
                            v.setVisibility(View.GONE);
                        }
                    }

                    if (viewTypeList) {
                        // in list mode a GONE cell becomes INVISIBLE
                        v.setVisibility(v.getVisibility() == View.GONE ? View.INVISIBLE : v.getVisibility());
                    }
                }
            } else {
                int validWordCount = suggestions.size();
                // Entries 0 and 1 go to slots 0 and 1, and entries 2-4 go to slots 3-5 (for
                // example, entry 4 goes to slot 5), which skips the hidden third word cell.
                for (int i = 0; i < 5; i++) {
                    QASuggestedWordView v = null;
                    if (i > 1 && i + 1 < suggestedWordViews.length) {
                        v = suggestedWordViews[i + 1];
                    } else {
                        v = suggestedWordViews[i];
                    }
                    if (validWordCount > i) {
                        SuggestedWords.SuggestedWordInfo word = suggestions.getWord(i);
                        word.position = i;
                        word.suggestionType = words.suggestionType;
                        boolean exactMatch = suggestionKey != null && suggestionKey.equals(word.word);
                        v.setVisibility(filterExactMatch && !(exactMatch) ? View.GONE : View.VISIBLE);
                        v.updateSuggestion(word, (exactMatch || words.highlightAll), viewTypeList);
                        v.setClickable(true);
                        v.setTag(i);
                        if (exactMatch || words.highlightAll) {
                            v.setSelected(true);
                            highlightWord = word;
                        }
                    } else {
                        // Unlike the three-cell path, a missing entry here always hides its cell,
                        // and list mode does not turn GONE into INVISIBLE.
                        v.setClickable(false);
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }

        onSuggestionsShown(count);
    }

    private void onSuggestionsShown(int totalCount) {}

    /**
     * Copies display state cell by cell from the other strip's word views, stopping at the shorter
     * array. It does not change `suggestions`, visibility or tags.
     */
    public void setSuggestions(MainSuggestionView mainSuggestionView) {
        if (mainSuggestionView != null && mainSuggestionView.getWordViews() != null) {
            SuggestedWordView[] sourceWordViews = mainSuggestionView.getWordViews();
            for (int i = 0; i < suggestedWordViews.length; i++) {
                QASuggestedWordView wordView = suggestedWordViews[i];
                if (i < sourceWordViews.length) {
                    wordView.setByGLSuggestionWordView(sourceWordViews[i]);
                } else {
                    break;
                }
            }
        }
    }

    public void setSettingValues(KeyboardSettings settingValues) {
        this.settingValues = settingValues;
    }

    /**
     * Reads slots 0 and 1, so it needs at least two entries, which the size check in
     * `setSuggestions` ensures. Emoji moves run before the swap, so the swap acts on the
     * already-adjusted order.
     */
    private void swapFirstTwoCandidates() {
        moveEmojiCandidates();
        SuggestedWords.SuggestedWordInfo firstWord = suggestions.getWord(0);
        suggestions.setWord(suggestions.getWord(1), 0);
        suggestions.setWord(firstWord, 1);
    }

    /**
     * If entry 1 contains an emoji and there are at least three entries, entries 1 and 2 change
     * places, pushing the emoji to slot 2.
     */
    private void moveEmojiCandidates() {
        SuggestedWords.SuggestedWordInfo firstWord = suggestions.getWord(1);
        if (SymbolUtils.countEmoji(firstWord.word) > 0 && suggestions.size() >= 3) {
            SuggestedWords.SuggestedWordInfo oldDefWord = suggestions.getWord(2);
            suggestions.setWord(firstWord, 2);
            suggestions.setWord(oldDefWord, 1);
        }
        // With emoji prediction on, slot 2 may be overwritten rather than swapped. With 3-4
        // entries, an emoji in slot 2 is replaced by entry 3, so entry 3 then appears twice. With
        // 5 or more, slot 2 takes entry 5 whenever it exists.
        if (InputManager.getInstance().isEmojiPredictEnabled()) {
            if (suggestions.size() >= 3 && suggestions.size() < 5) {
                if (SymbolUtils.countEmoji(suggestions.getWord(2).word) > 0 && suggestions.words.size() > 3) {
                    SuggestedWords.SuggestedWordInfo w = suggestions.words.get(3);
                    suggestions.setWord(w, 2);
                }
            } else if (suggestions.size() >= 5) {
                if (suggestions.words.size() > 5) {
                    SuggestedWords.SuggestedWordInfo w = suggestions.words.get(5);
                    suggestions.setWord(w, 2);
                }
            }
        }

    }

    /**
     * Logs 210061 when a non-emoji entry in the expected lead slot is tapped. With nothing
     * composed that slot is index 0; while a raw word exists it is index 1. With fewer than two
     * entries, only index 0 counts. It returns quietly when there is no helper or editor state.
     */
    private void reportFirstWordShown(int index) {
        if (suggestions != null && suggestions.getWordList() != null) {
            ImeHelper inputProxy = InputManager.getInstance().getImeHelper();
            if (inputProxy == null) return;
            EditorState state = inputProxy.getInputLogic().getEditorState();
            if (state == null) return;
            String stateRawWord = state.getRawWord();
            if ((suggestions.getWordList().size() >= 2 || index >= 2)) {
                if (TextUtils.isEmpty(stateRawWord)) {
                    if (index == 0 && !suggestions.getWordList().get(0).isEmoji) {
                        StatisticManager2.onEvent(210061);
                    }
                } else if (index == 1 && !suggestions.getWordList().get(1).isEmoji) {
                    StatisticManager2.onEvent(210061);
                }
            } else {
                if (index == 0 && index < suggestions.getWordList().size() && !suggestions.getWordList().get(index).isEmoji) {
                    StatisticManager2.onEvent(210061);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Returning false leaves all touch handling to the cells' own click listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Null when nothing was highlighted or after `clearSelection`.
     */
    @Nullable
    public SuggestedWords.SuggestedWordInfo getHightlightWord() {
        return highlightWord;
    }
}
