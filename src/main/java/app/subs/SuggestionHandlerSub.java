/*
 * Declares the callbacks a suggestion handler receives about dictionary requests, candidate
 * arrays, suggested-word results, loading state, selection, cursor movement and committed text,
 * plus a scheduling hook, postDelayed2. The NOOP fallback used by SubRegistry ignores every call
 * and reports isInputActive as false.
 */
package app.subs;

import app.dictionary2.DictionaryRequest;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.dictionary.engine.Candidate;

public interface SuggestionHandlerSub {
    void onReset();

    void onCandidatesReady(DictionaryRequest request);

    void showCandidates(Candidate[] candidates);

    void onAddWord(DictionaryRequest request);

    void onSuggestionResult(SuggestedWords words);

    void onLoadingChanged(boolean loading, boolean force);

    void postDelayed2(Runnable runnable, long delayMillis);

    void onSelectionUpdate(int currentStart, int currentEnd, boolean force);

    boolean isInputActive();

    void onTextCommitted(DictionaryRequest request, boolean forceUpdate);

    void onCursorMoved(int start, int end, boolean hasPredict);

    SuggestionHandlerSub NOOP = new SuggestionHandlerSub() {
        @Override
        public void onReset() {
        }

        @Override
        public void onCandidatesReady(DictionaryRequest request) {
        }

        @Override
        public void showCandidates(Candidate[] candidates) {
        }

        @Override
        public void onAddWord(DictionaryRequest request) {
        }

        @Override
        public void onSuggestionResult(SuggestedWords words) {
        }

        @Override
        public void onLoadingChanged(boolean loading, boolean force) {
        }

        // The fallback drops the runnable entirely, so work scheduled through a NOOP handler never
        // runs, not even after delayMillis.
        @Override
        public void postDelayed2(Runnable runnable, long delayMillis) {
        }

        @Override
        public void onSelectionUpdate(int currentStart, int currentEnd, boolean force) {
        }

        // Any caller guarding on this sees input as inactive while no handler is registered.
        @Override
        public boolean isInputActive() {
            return false;
        }

        @Override
        public void onTextCommitted(DictionaryRequest request, boolean forceUpdate) {
        }

        @Override
        public void onCursorMoved(int start, int end, boolean hasPredict) {
        }
    };
}
