package com.android.inputmethod.latin;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.inputview.InputViewSwitcher;

import java.util.ArrayList;

import app.dictionary2.DictionaryRequest;
import com.android.inputmethod.latin.utils.SuggestionResults;
import dictionary.SuggestionController;
import learning.BaseLearner;
import util.DomainSuggestions;
import util.EmailSuffixSuggester;

/**
 * Answers a suggestion request: asks the current engine for the words of the composing word in
 * its context and hands them, as SuggestedWords, to the request's callback.
 */
public final class SuggestionDispatcher {
    /** Told the suggestions a request gave. */
    public interface OnGetSuggestedWordsCallback {
        void onGetSuggestedWords(DictionaryRequest request, SuggestedWords result);
    }

    /** Told the candidates (e.g. emojis) a text gave; null when the engine had none. */
    public interface OnGetCandidatesCallback {
        void onGetCandidates(Candidate[] candidates);
    }

    private final SuggestionController controller;
    /** The confidence the first suggestion needs to replace the typed word (setSensitivity). */
    private float threshold;

    public SuggestionDispatcher(SuggestionController controller) {
        this.controller = controller;
    }

    public void setAutoCorrectionThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Looks up the owner's word. The request's start index is the input style the suggestions
     * are for and its end index their sequence number; no words give SuggestedWords.EMPTY.
     */
    public void getSuggestedWords(EditorState owner, DictionaryRequest request) {
        final SuggestedWords hints = fieldHints(owner.getTypedWord());
        if (hints != null) {
            request.scope.onGetSuggestedWords(request, hints);
            return;
        }
        final BaseLearner engine = controller.getCurrentEngine();
        final NgramContext context = request.keyboard != null ? request.keyboard : NgramContext.BEGINNING_OF_SENTENCE;
        final SuggestionResults results = engine.getSuggestions(owner, context, request.contentSource, request.startIndex, engine.getBatchSize());
        if (results == null || results.isEmpty()) {
            request.scope.onGetSuggestedWords(request, SuggestedWords.EMPTY);
            return;
        }
        final ArrayList<SuggestedWords.SuggestedWordInfo> words = new ArrayList<>(results);
        final String typed = owner.getTypedWord();
        boolean typedValid = false;
        for (SuggestedWords.SuggestedWordInfo info : words) {
            if (info.word.equals(typed)) {
                typedValid = true;
                break;
            }
        }
        final boolean autoCorrect = !typed.isEmpty() && !typedValid && owner.isAutoCorrect()
                && engine.acceptCandidate(words.get(0), typed, threshold);
        request.scope.onGetSuggestedWords(request, new SuggestedWords(words, results.rawSuggestions, typed.isEmpty() ? null : typed,
                typedValid, autoCorrect, false, request.startIndex, request.endIndex));
    }

    /**
     * The field's own hints in place of words: e-mail suffixes right after an '@' in an e-mail
     * field; in a URL field domain prefixes before any text, suffixes after it. Null elsewhere.
     */
    private static SuggestedWords fieldHints(String typed) {
        final SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        final EditorInfo info = ime == null ? null : ime.getCurrentInputEditorInfo();
        if (info != null && InputTypeUtils.isEmailVariation(info.inputType) && typed.endsWith("@")) {
            return EmailSuffixSuggester.buildSuggestionDictionary();
        }
        if (info != null && InputTypeUtils.isUriVariation(info.inputType)) {
            final InputConnection ic = ime.getCurrentInputConnection();
            return DomainSuggestions.getSuggestions(ic == null || TextUtils.isEmpty(ic.getTextBeforeCursor(1, 0)) ? 0 : 1);
        }
        return null;
    }
}
