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
    public final String typedWord;
    /** Whether the typed word is a valid word. */
    public final boolean typedWordValid;
    /** Whether the word at index 1 will replace the typed word. */
    public final boolean willAutoCorrect;
    /** Whether these suggestions are for text that has since changed. */
    public final boolean isObsoleteSuggestions;
    /** The input style (source) of these suggestions, e.g. 8 e-mail, 9 and 10 domains, 16 clip. */
    public final int inputStyle;
    public final int sequenceNumber;
    /** The suggestions, in order. */
    public final ArrayList<SuggestedWordInfo> suggestedWordInfoList;
    /** The suggestions before any filtering, or null. */
    public final ArrayList<SuggestedWordInfo> rawSuggestions;
    /** Set by the owner after building; not part of the constructor. */
    public boolean showAllInBatchMode;
    /** Whether a suggestion text should be offered (see SuggestionTextHelper). */
    public boolean offerSuggestionText;
    /** Whether the typed word is shown as typed (no quote highlight). */
    public boolean showAsTyped;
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
                suggestedWordInfoList.isEmpty() ? null : suggestedWordInfoList.get(0).word,
                typedWordValid, willAutoCorrect, isObsoleteSuggestions, inputStyle, NOT_A_SEQUENCE_NUMBER);
    }

    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList,
                          ArrayList<SuggestedWordInfo> rawSuggestions, String typedWord,
                          boolean typedWordValid, boolean willAutoCorrect, boolean isObsoleteSuggestions,
                          int inputStyle, int sequenceNumber) {
        this.suggestedWordInfoList = suggestedWordInfoList;
        this.rawSuggestions = rawSuggestions;
        this.typedWord = typedWord;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isObsoleteSuggestions = isObsoleteSuggestions;
        this.inputStyle = inputStyle;
        this.sequenceNumber = sequenceNumber;
    }

    /** Whether there are no suggestions. */
    public boolean hasNoSuggestions() {
        return suggestedWordInfoList.isEmpty();
    }

    /** The next-candidate key selected the candidate at index. */
    public void selectIndex(int index) {
        typedIndex = index;
    }

    public boolean isEmpty() {
        return hasNoSuggestions();
    }

    /** The number of suggestions. */
    public int getSuggestionCount() {
        return suggestedWordInfoList.size();
    }

    public int size() {
        return getSuggestionCount();
    }

    /** The word at index. */
    public String getWordAt(int index) {
        return suggestedWordInfoList.get(index).word;
    }

    public String getWord(int index) {
        return getWordAt(index);
    }

    /** The suggestion at index. */
    public SuggestedWordInfo getInfo(int index) {
        return suggestedWordInfoList.get(index);
    }

    /** The suggestion list itself; changes to it change these suggestions. */
    public ArrayList<SuggestedWordInfo> getSuggestionList() {
        return suggestedWordInfoList;
    }

    public List<SuggestedWordInfo> getWords() {
        return suggestedWordInfoList;
    }

    /** Puts info at index, replacing the suggestion there. */
    public void setInfo(SuggestedWordInfo info, int index) {
        suggestedWordInfoList.set(index, info);
    }

    /** The first suggestion with a non-empty word, or null. */
    public SuggestedWordInfo getFirstNonEmptyInfo() {
        for (SuggestedWordInfo info : suggestedWordInfoList) {
            if (!TextUtils.isEmpty(info.word)) {
                return info;
            }
        }
        return null;
    }

    /** Whether these are predictions (next-word suggestions with no typed word). */
    public boolean isPrediction() {
        return inputStyle == SuggestedWordInfo.KIND_PREDICTION || (!suggestedWordInfoList.isEmpty() && suggestedWordInfoList.get(0).isPrediction);
    }

    /** Whether these suggestions are for text that has since changed. */
    public boolean isObsolete() {
        return isObsoleteSuggestions;
    }

    /** The input style of these suggestions. */
    public int getInputStyle() {
        return inputStyle;
    }

    /**
     * Returns the suggestions of words minus any that equal typedWord, keeping the typed word
     * itself first.
     */
    public static ArrayList<SuggestedWordInfo> getTypedWordAndPreviousSuggestions(String typedWord, SuggestedWords words) {
        final ArrayList<SuggestedWordInfo> list = new ArrayList<>();
        list.add(new SuggestedWordInfo(typedWord, SuggestedWordInfo.MAX_SCORE, SuggestedWordInfo.KIND_TYPED,
                WordSource.HARDCODED, -1, -1, 0));
        for (int index = 0; index < words.getSuggestionCount(); index++) {
            final SuggestedWordInfo info = words.getInfo(index);
            if (!TextUtils.equals(info.word, typedWord)) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "SuggestedWords: typedWordValid=" + typedWordValid + " willAutoCorrect=" + willAutoCorrect + " inputStyle=" + inputStyle
                + " words=" + suggestedWordInfoList;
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
        public final String word;
        public final int score;
        private final int kindAndFlags;
        public final Object sourceDict;
        public final int indexOfTouchPointOfSecondWord;
        public final int autoCommitFirstWordConfidence;
        /** The reading (for languages written with a conversion), or null. */
        public final String reading;
        /** The reading type of a conversion candidate. */
        public int readingType;
        /** Whether this is a learned (user) word. */
        public boolean isLearned;
        public boolean l;
        /** Emoji candidate. */
        public boolean isEmoji;
        /** Emoticon candidate (also an emoji candidate). */
        public boolean isEmoticon;
        /** Whether it is a prediction. */
        public boolean isPrediction;
        public boolean p;
        public boolean q;
        public boolean r;
        public boolean isSystem;
        /** The language of the candidate. */
        public String language;
        /** The raw engine properties of the candidate. */
        public int properties;
        /** The position of the word in the bar. */
        public int position;
        /** The input style of the list it is shown in. */
        public int inputStyle;
        /** Whether it is a candidate of three single emoji. */
        public boolean isTripleEmoji;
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
            this.word = word;
            this.score = score;
            this.kindAndFlags = kindAndFlags;
            this.sourceDict = sourceDict;
            this.indexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            this.autoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
            this.isPrediction = isPrediction;
            this.isLearned = isLearned;
            this.readingType = index;
            this.reading = reading;
        }

        /** The kind, without flags. */
        public int getKind() {
            return kindAndFlags & KIND_MASK_KIND;
        }

        /** Whether the kind is the given one. */
        public boolean isKindOf(int kind) {
            return getKind() == kind;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
