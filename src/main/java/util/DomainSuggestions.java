/*
 * Supplies fixed suggestion-strip contents for typing web addresses. Mode 0 gives common address
 * prefixes, mode 1 gives common domain endings, and any other mode gives the empty suggestion set.
 * Each list is built on its first request and then reused.
 */
package util;

import java.util.ArrayList;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

public class DomainSuggestions {
    private static final String[] domainPrefixes = {"www.", "https", "https://"};
    private static final String[] domainSuffixes = {".com", ".net", ".org", ".edu", ".info", ".int", ".gov", ".us", ".ca", ".in", ".br"};

    private static ArrayList<SuggestedWordInfo> prefixSuggestions = new ArrayList<>();
    private static ArrayList<SuggestedWordInfo> suffixSuggestions = new ArrayList<>();
    public static boolean enabled = false;

    public static SuggestedWords getSuggestions(int mode) {
        switch (mode) {
            case 0:
                // Filled only while empty, so repeated calls return SuggestedWords that share this
                // one static list rather than adding duplicates to it.
                if (prefixSuggestions.size() == 0) {
                    for (int i = 0; i < domainPrefixes.length; i++) {
                        prefixSuggestions.add(new SuggestedWordInfo(domainPrefixes[i], 0, 14, null, -1, -1, 0));
                    }
                }
                return new SuggestedWords(prefixSuggestions, null, null, false,
                        false, false, 9, -1);
            case 1:
                if (suffixSuggestions.size() == 0) {
                    for (int i = 0; i < domainSuffixes.length; i++) {
                        suffixSuggestions.add(new SuggestedWordInfo(domainSuffixes[i], 0, 15, null, -1, -1, 0));
                    }
                }
                return new SuggestedWords(suffixSuggestions, null, null, false,
                        false, false, 10, -1);

        }
        // Any mode other than 0 or 1 ends up here.
        return SuggestedWords.EMPTY;
    }
}
