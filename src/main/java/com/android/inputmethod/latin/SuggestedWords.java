package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.dictionary2.WordSource;

/**
 * The list of words the candidate bar offers for the text being typed. Index 0 is the typed
 * word when typedWordValid is set; with willAutoCorrect the auto-correction is at index 1.
 */
public class SuggestedWords {

    public static final int INPUT_STYLE_NONE = 0;
    public static final int NOT_A_SEQUENCE_NUMBER = -1;

    private static final ArrayList<SuggestedWordInfo> EMPTY_WORD_INFO_LIST = new ArrayList<>(0);

    /** The shared empty list; callers compare against it by identity. */
    public static final SuggestedWords EMPTY = new SuggestedWords(EMPTY_WORD_INFO_LIST, null, false, false,
            false, INPUT_STYLE_NONE);

    /** The typed word, or null. */
    public final String a;
    /** Whether the typed word is a valid word. */
    public final boolean b;
    /** Whether the word at index 1 will replace the typed word. */
    public final boolean c;
    /** Whether these suggestions are for text that has since changed. */
    public final boolean d;
    /** The input style (source) of these suggestions, e.g. 8 e-mail, 9 and 10 domains, 16 clip. */
    public final int f;
    public final int sequenceNumber;
    /** The suggestions, in order. */
    public final ArrayList<SuggestedWordInfo> i;
    /** The suggestions before any filtering, or null. */
    public final ArrayList<SuggestedWordInfo> rawSuggestions;
    /** Set by the owner after building; not part of the constructor. */
    public boolean k;
    /** Whether a suggestion text should be offered (see SuggestionTextHelper). */
    public boolean l;
    /** Whether the typed word is shown as typed (no quote highlight). */
    public boolean m;
    /** Whether the request that made these suggestions may be retried. */
    public boolean retryable;
    /** Whether these suggestions came from a dictionary load rather than typing. */
    public boolean fromDictionary;
    /** The index of the candidate standing for the typed text; the next-candidate key moves it. */
    public int typedIndex;

    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList,
                          ArrayList<SuggestedWordInfo> rawSuggestions,
                          boolean typedWordValid, boolean willAutoCorrect, boolean isObsoleteSuggestions,
                          int inputStyle) {
        this(suggestedWordInfoList, rawSuggestions,
                suggestedWordInfoList.isEmpty() ? null : suggestedWordInfoList.get(0).a,
                typedWordValid, willAutoCorrect, isObsoleteSuggestions, inputStyle, NOT_A_SEQUENCE_NUMBER);
    }

    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList,
                          ArrayList<SuggestedWordInfo> rawSuggestions, String typedWord,
                          boolean typedWordValid, boolean willAutoCorrect, boolean isObsoleteSuggestions,
                          int inputStyle, int sequenceNumber) {
        this.i = suggestedWordInfoList;
        this.rawSuggestions = rawSuggestions;
        this.a = typedWord;
        this.b = typedWordValid;
        this.c = willAutoCorrect;
        this.d = isObsoleteSuggestions;
        this.f = inputStyle;
        this.sequenceNumber = sequenceNumber;
    }

    /** Whether there are no suggestions. */
    public boolean h() {
        return i.isEmpty();
    }

    /** The next-candidate key selected the candidate at index. */
    public void selectIndex(int index) {
        typedIndex = index;
    }

    public boolean isEmpty() {
        return h();
    }

    /** The number of suggestions. */
    public int n() {
        return i.size();
    }

    public int size() {
        return n();
    }

    /** The word at index. */
    public String g(int index) {
        return i.get(index).a;
    }

    public String getWord(int index) {
        return g(index);
    }

    /** The suggestion at index. */
    public SuggestedWordInfo c(int index) {
        return i.get(index);
    }

    /** The suggestion list itself; changes to it change these suggestions. */
    public ArrayList<SuggestedWordInfo> e() {
        return i;
    }

    public List<SuggestedWordInfo> getWords() {
        return i;
    }

    /** Puts info at index, replacing the suggestion there. */
    public void m(SuggestedWordInfo info, int index) {
        i.set(index, info);
    }

    /** The first suggestion with a non-empty word, or null. */
    public SuggestedWordInfo a() {
        for (SuggestedWordInfo info : i) {
            if (!TextUtils.isEmpty(info.a)) {
                return info;
            }
        }
        return null;
    }

    /** Whether these are predictions (next-word suggestions with no typed word). */
    public boolean b() {
        return f == SuggestedWordInfo.KIND_PREDICTION || (!i.isEmpty() && i.get(0).o);
    }

    /** Whether these suggestions are for text that has since changed. */
    public boolean k() {
        return d;
    }

    /** The input style of these suggestions. */
    public int i() {
        return f;
    }

    /**
     * Returns the suggestions of words minus any that equal typedWord, keeping the typed word
     * itself first.
     */
    public static ArrayList<SuggestedWordInfo> f(String typedWord, SuggestedWords words) {
        final ArrayList<SuggestedWordInfo> list = new ArrayList<>();
        list.add(new SuggestedWordInfo(typedWord, SuggestedWordInfo.MAX_SCORE, SuggestedWordInfo.KIND_TYPED,
                WordSource.HARDCODED, -1, -1, 0));
        for (int index = 0; index < words.n(); index++) {
            final SuggestedWordInfo info = words.c(index);
            if (!TextUtils.equals(info.a, typedWord)) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "SuggestedWords: typedWordValid=" + b + " willAutoCorrect=" + c + " inputStyle=" + f
                + " words=" + i;
    }

    /** One suggestion: its word, score, kind and where it came from. */
    public static class SuggestedWordInfo {
        public static final int MAX_SCORE = Integer.MAX_VALUE;
        public static final int KIND_MASK_KIND = 0xFF;
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_PREDICTION = 7;
        public static final int KIND_EMOJI = 11;

        /** The word. */
        public final String a;
        public final int score;
        private final int kindAndFlags;
        public final Object sourceDict;
        public final int indexOfTouchPointOfSecondWord;
        public final int autoCommitFirstWordConfidence;
        /** The reading (for languages written with a conversion), or null. */
        public final String reading;
        /** The reading type of a conversion candidate. */
        public int j;
        /** Whether this is a learned (user) word. */
        public boolean k;
        public boolean l;
        /** Emoji candidate. */
        public boolean m;
        /** Emoticon candidate (also an emoji candidate). */
        public boolean n;
        /** Whether it is a prediction. */
        public boolean o;
        public boolean p;
        public boolean q;
        public boolean r;
        public boolean s;
        /** The language of the candidate. */
        public String t;
        /** The raw engine properties of the candidate. */
        public int u;
        /** The position of the word in the bar. */
        public int w;
        /** The input style of the list it is shown in. */
        public int x;
        /** Whether it is a candidate of three single emoji. */
        public boolean z;
        public boolean A;

        public SuggestedWordInfo(String word, int score, int kindAndFlags, Object sourceDict,
                                 int indexOfTouchPointOfSecondWord, int autoCommitFirstWordConfidence,
                                 int index) {
            this(word, score, kindAndFlags, sourceDict, indexOfTouchPointOfSecondWord,
                    autoCommitFirstWordConfidence, false, false, index, null);
        }

        public SuggestedWordInfo(String word, int score, int kindAndFlags, Object sourceDict,
                                 int indexOfTouchPointOfSecondWord, int autoCommitFirstWordConfidence,
                                 boolean isPrediction, boolean isLearned, int index, String reading) {
            this.a = word;
            this.score = score;
            this.kindAndFlags = kindAndFlags;
            this.sourceDict = sourceDict;
            this.indexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            this.autoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
            this.o = isPrediction;
            this.k = isLearned;
            this.j = index;
            this.reading = reading;
        }

        /** The kind, without flags. */
        public int a() {
            return kindAndFlags & KIND_MASK_KIND;
        }

        /** Whether the kind is the given one. */
        public boolean c(int kind) {
            return a() == kind;
        }

        @Override
        public String toString() {
            return a;
        }
    }
}
