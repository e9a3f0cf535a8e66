package app.suggestion;

import com.android.inputmethod.latin.SuggestedWords;

public class SuggestionTextHelper {
    /**
     * Returns null unless offerSuggestionText is set. With willAutoCorrect set, it takes getWordAt(1) when getSuggestionCount() exceeds 1, else getWordAt(0).
     * Without willAutoCorrect, it returns typedWord only when the source word had a space.
     */
    public static String getSuggestionText(SuggestedWords suggestedWords, boolean sourceWordHasSpace) {
        String suggestionText = null;
        if (suggestedWords.offerSuggestionText) {
            if (suggestedWords.willAutoCorrect) {
                if (suggestedWords.getSuggestionCount() > 1) {
                    suggestionText = suggestedWords.getWordAt(1);
                } else {
                    suggestionText = suggestedWords.getWordAt(0);
                }
            } else if (sourceWordHasSpace) {
                suggestionText = suggestedWords.typedWord;
            }
        }
        return suggestionText;
    }
}
