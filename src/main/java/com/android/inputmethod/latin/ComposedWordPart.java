package com.android.inputmethod.latin;

/**
 * One suggestion chosen while composing a phonetic word (pinyin/zhuyin): the suggestion's text
 * (suggestionText), the text that replaced the typed part (replacementText), and the index range of the typed part it
 * covered, so the choice can be undone.
 */
public class ComposedWordPart {
    public final String suggestionText;
    public final String replacementText;
    public final int start;
    public final int end;

    public ComposedWordPart(String fullText, String text, int start, int end) {
        this.suggestionText = fullText;
        this.replacementText = text;
        this.start = start;
        this.end = end;
    }
}
