package com.android.inputmethod.latin;

/**
 * The full composing word of a phonetic input (pinyin/zhuyin): the part already converted by
 * chosen suggestions (c), the raw letters still to convert (f/h), the text shown as composing
 * (b), how many syllables are converted (e), and whether the last key was a syllable separator.
 */
public class l_2 {
    private final StringBuilder raw = new StringBuilder();
    private String composed = "";
    private String shown = "";
    private int index;
    private boolean hasComposed;
    private boolean separator;

    /** Removes length raw letters from start (they were converted). */
    public void a(int start, int length) {
        final int end = Math.min(raw.length(), start + length);
        if (start < end) {
            raw.delete(start, end);
        }
    }

    /** The text shown as composing. */
    public String b() {
        return shown;
    }

    /** The part already converted. */
    public String c() {
        return composed;
    }

    /** Whether a word is being composed. */
    public boolean d() {
        return composed.length() > 0 || shown.length() > 0 || raw.length() > 0;
    }

    /** How many syllables are converted. */
    public int e() {
        return index;
    }

    /** The raw letters still to convert. */
    public String f() {
        return raw.toString();
    }

    public String h() {
        return raw.toString();
    }

    /** Sets the text shown as composing. */
    public void k(String text) {
        shown = text == null ? "" : text;
    }

    /** Sets the converted part; with replace false it is appended instead. */
    public void l(CharSequence text, boolean replace) {
        final String value = text == null ? "" : text.toString();
        composed = replace ? value : composed + value;
    }

    /** Clears the word. */
    public void m() {
        raw.setLength(0);
        composed = "";
        shown = "";
        index = 0;
        hasComposed = false;
        separator = false;
    }

    public void n(int index) {
        this.index = index;
    }

    public void p(boolean hasComposed) {
        this.hasComposed = hasComposed;
    }

    /** Sets the raw letters still to convert. */
    public void q(String text) {
        raw.setLength(0);
        if (text != null) {
            raw.append(text);
        }
    }

    /** Marks that the last key was a syllable separator (apostrophe or tone mark). */
    public void r(boolean separator) {
        this.separator = separator;
    }
}
