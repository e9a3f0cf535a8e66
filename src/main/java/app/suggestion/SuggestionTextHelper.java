package app.suggestion;

import com.android.inputmethod.latin.SuggestedWords;

public class SuggestionTextHelper {
    /**
     * Returns null unless l is set. With c set, it takes g(1) when n() exceeds 1, else g(0).
     * Without c, it returns a only when the source word had a space.
     */
    public static String getSuggestionText(SuggestedWords suggestedWords, boolean sourceWordHasSpace) {
        String suggestionText = null;
        if (suggestedWords.l) {
            if (suggestedWords.c) {
                if (suggestedWords.n() > 1) {
                    suggestionText = suggestedWords.g(1);
                } else {
                    suggestionText = suggestedWords.g(0);
                }
            } else if (sourceWordHasSpace) {
                suggestionText = suggestedWords.a;
            }
        }
        return suggestionText;
    }
}
