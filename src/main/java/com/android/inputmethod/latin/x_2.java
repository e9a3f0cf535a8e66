package com.android.inputmethod.latin;

/**
 * One suggestion chosen while composing a phonetic word (pinyin/zhuyin): the suggestion's text
 * (a), the text that replaced the typed part (b), and the index range of the typed part it
 * covered, so the choice can be undone.
 */
public class x_2 {
    public final String a;
    public final String b;
    public final int c;
    public final int d;

    public x_2(String fullText, String text, int start, int end) {
        this.a = fullText;
        this.b = text;
        this.c = start;
        this.d = end;
    }
}
