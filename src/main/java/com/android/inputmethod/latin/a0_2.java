package com.android.inputmethod.latin;

/**
 * The words before the word being typed, nearest first, as the dictionaries and the learning
 * take them for context: each word with whether it starts a sentence. c is the context at the
 * start of a sentence, with no words before.
 */
public class a0_2 {
    /** The start of a sentence: one empty word that begins it. */
    public static final a0_2 c = new a0_2(new a_2[] {a_2.BEGINNING_OF_SENTENCE});

    /** The previous words, nearest first. */
    public final a_2[] a;
    /** The same words, as the learning reads them. */
    public final a_2[] b;

    public a0_2(a_2[] words) {
        this.a = words;
        this.b = words;
    }

    /** One previous word. */
    public static class a_2 {
        static final a_2 BEGINNING_OF_SENTENCE = new a_2("", true);

        /** The word's text. */
        public final String a;
        /** Whether the word starts a sentence (the text before it ends one). */
        public final boolean b;

        public a_2(String word, boolean beginningOfSentence) {
            this.a = word;
            this.b = beginningOfSentence;
        }
    }
}
