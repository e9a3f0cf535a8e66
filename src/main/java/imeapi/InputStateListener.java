package imeapi;

import com.android.inputmethod.latin.SuggestedWords;

import composing.KeyEvent2;

/**
 * Told by the input controller how composing and committing go (ImeCommitScheduler listens).
 */
public interface InputStateListener {
    void onUpdate();

    void onFinish();

    void onComposingChanged(KeyEvent2 target, CharSequence s2, CharSequence s);

    void onSuggestionCommitted(SuggestedWords.SuggestedWordInfo word, CharSequence callback);

    void onStart();

    void onTextCommitted(CharSequence target);

    void onFinishInput(boolean isComposingEnabled);
}
