package com.android.inputmethod.latin;

/**
 * The full composing word of a phonetic input (pinyin/zhuyin): the part already converted by
 * chosen suggestions (getConvertedPart), the raw letters still to convert (getRawLetters/getUnconvertedLetters), the text shown as composing
 * (getComposingText), how many syllables are converted (getConvertedSyllables), and whether the last key was a syllable separator.
 */
public class FullComposingWord {
    private final StringBuilder raw = new StringBuilder();
    private String composed = "";
    private String shown = "";
    private int convertedSyllables;
    private boolean hasComposed;
    private boolean separator;

    /** Removes length raw letters from start (they were converted). */
    public void removeRawLetters(int start, int length) {
        final int end = Math.min(raw.length(), start + length);
        if (start < end) {
            raw.delete(start, end);
        }
    }

    /** The text shown as composing. */
    public String getComposingText() {
        return shown;
    }

    /** The part already converted. */
    public String getConvertedPart() {
        return composed;
    }

    /** Whether a word is being composed. */
    public boolean isComposingWord() {
        return composed.length() > 0 || shown.length() > 0 || raw.length() > 0;
    }

    /** How many syllables are converted. */
    public int getConvertedSyllables() {
        return convertedSyllables;
    }

    /** The raw letters still to convert. */
    public String getRawLetters() {
        return raw.toString();
    }

    public String getUnconvertedLetters() {
        return raw.toString();
    }

    /** Sets the text shown as composing. */
    public void setComposingText(String text) {
        shown = text == null ? "" : text;
    }

    /** Sets the converted part; with replace false it is appended instead. */
    public void setConvertedPart(CharSequence text, boolean replace) {
        final String value = text == null ? "" : text.toString();
        composed = replace ? value : composed + value;
    }

    /** Clears the word. */
    public void reset() {
        raw.setLength(0);
        composed = "";
        shown = "";
        convertedSyllables = 0;
        hasComposed = false;
        separator = false;
    }

    public void setConvertedSyllables(int convertedSyllables) {
        this.convertedSyllables = convertedSyllables;
    }

    public void setHasComposed(boolean hasComposed) {
        this.hasComposed = hasComposed;
    }

    /** Sets the raw letters still to convert. */
    public void setRawLetters(String text) {
        raw.setLength(0);
        if (text != null) {
            raw.append(text);
        }
    }

    /** Marks that the last key was a syllable separator (apostrophe or tone mark). */
    public void setLastKeySeparator(boolean separator) {
        this.separator = separator;
    }
}
