package imeapi;

import com.android.inputmethod.latin.SuggestedWords;

import composing.KeyEvent2;

/**
 * Told by the input controller how composing and committing go (ImeCommitScheduler listens).
 */
public interface InputStateListener {
    void onUpdate();

    void onFinish();

    void onComposingChanged(KeyEvent2 event, CharSequence composing, CharSequence typed);

    void onSuggestionCommitted(SuggestedWords.SuggestedWordInfo word, CharSequence text);

    void onStart();

    void onTextCommitted(CharSequence target);

    void onFinishInput(boolean isComposingEnabled);
}
