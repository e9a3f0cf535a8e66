package com.android.inputmethod.latin;

/**
 * The words before the word being typed, nearest first, as the dictionaries and the learning
 * take them for context: each word with whether it starts a sentence. BEGINNING_OF_SENTENCE is the context at the
 * start of a sentence, with no words before.
 */
public class NgramContext {
    /** The start of a sentence: one empty word that begins it. */
    public static final NgramContext BEGINNING_OF_SENTENCE = new NgramContext(new WordInfo[] {WordInfo.BEGINNING_OF_SENTENCE});

    /** The previous words, nearest first. */
    public final WordInfo[] prevWordsInfo;
    /** The same words, as the learning reads them. */
    public final WordInfo[] learningWordsInfo;

    public NgramContext(WordInfo[] words) {
        this.prevWordsInfo = words;
        this.learningWordsInfo = words;
    }

    /** One previous word. */
    public static class WordInfo {
        static final WordInfo BEGINNING_OF_SENTENCE = new WordInfo("", true);

        /** The word's text. */
        public final String word;
        /** Whether the word starts a sentence (the text before it ends one). */
        public final boolean isBeginningOfSentence;

        public WordInfo(String word, boolean beginningOfSentence) {
            this.word = word;
            this.isBeginningOfSentence = beginningOfSentence;
        }
    }
}
