package com.android.inputmethod.latin;

/**
 * The suggestions a composing processor offers for its composing text, or null where a
 * processor offers none.
 */
public class SuggestionInfo {
    public final String composingText;
    public final SuggestedWords words;

    public SuggestionInfo(String composingText, SuggestedWords words) {
        this.composingText = composingText;
        this.words = words;
    }
}
