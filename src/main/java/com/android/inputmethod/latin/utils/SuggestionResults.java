package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The suggestions a dictionary lookup gives, best first, holding at most capacity of them: a
 * better word added to a full set pushes the worst one out.
 */
public final class SuggestionResults extends TreeSet<SuggestedWordInfo> {
    public final Locale locale;
    /** The words as the dictionary gave them, before ranking; null when not kept. */
    public final ArrayList<SuggestedWordInfo> rawSuggestions;
    /** Whether the word is looked up at the start of a sentence. */
    public final boolean isBeginningOfSentence;
    private final int capacity;

    public SuggestionResults(Locale locale, int capacity, boolean isBeginningOfSentence) {
        super(COMPARATOR);
        this.locale = locale;
        this.capacity = capacity;
        this.isBeginningOfSentence = isBeginningOfSentence;
        this.rawSuggestions = null;
    }

    @Override
    public boolean add(SuggestedWordInfo info) {
        if (size() < capacity) {
            return super.add(info);
        }
        if (isEmpty() || comparator().compare(info, last()) > 0) {
            return false;
        }
        if (!super.add(info)) {
            return false;
        }
        pollLast();
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends SuggestedWordInfo> infos) {
        if (infos == null) {
            return false;
        }
        boolean changed = false;
        for (SuggestedWordInfo info : infos) {
            changed |= add(info);
        }
        return changed;
    }

    /** Higher score first; at equal scores the shorter word, then the word's text. */
    private static final Comparator<SuggestedWordInfo> COMPARATOR = new Comparator<SuggestedWordInfo>() {
        @Override
        public int compare(SuggestedWordInfo o1, SuggestedWordInfo o2) {
            if (o1.score != o2.score) {
                return o1.score > o2.score ? -1 : 1;
            }
            if (o1.word.length() != o2.word.length()) {
                return o1.word.length() - o2.word.length();
            }
            return o1.word.compareTo(o2.word);
        }
    };
}
