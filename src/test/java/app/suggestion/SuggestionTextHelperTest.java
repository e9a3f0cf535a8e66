/*
 * Checks which word SuggestionTextHelper.getSuggestionText picks from hand-built SuggestedWords,
 * across each mix of the auto-correct flag, the helper's boolean argument and offerSuggestionText.
 */
package app.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

import org.junit.Test;

import java.util.ArrayList;

/** The strip's highlighted word: the auto-correction when one will be made, else the typed word. */
public class SuggestionTextHelperTest {

    private static SuggestedWords words(boolean willAutoCorrect, String... texts) {
        ArrayList<SuggestedWordInfo> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            // Entry 0 is always the typed word, and later entries are corrections. Scores fall by
            // one per position, so "teh", "the", "ten" score 100, 99 and 98.
            list.add(new SuggestedWordInfo(texts[i], 100 - i, i == 0 ? SuggestedWordInfo.KIND_TYPED : SuggestedWordInfo.KIND_CORRECTION, null, -1, 0, i));
        }
        SuggestedWords words = new SuggestedWords(list, null, false, willAutoCorrect, false, 0);
        // Set on every list so that only the last case tests the flag turned off.
        words.offerSuggestionText = true;
        return words;
    }

    @Test
    public void autoCorrectionIsHighlightedOverTheTypedWord() {
        assertEquals("the", SuggestionTextHelper.getSuggestionText(words(true, "teh", "the", "ten"), false));
        // A list holding just the typed word yields it even when auto-correction is on.
        assertEquals("teh", SuggestionTextHelper.getSuggestionText(words(true, "teh"), false));
        // With no auto-correction, the typed word comes back only when the boolean argument is
        // true, and otherwise the result is null.
        assertEquals("teh", SuggestionTextHelper.getSuggestionText(words(false, "teh", "the"), true));
        assertNull(SuggestionTextHelper.getSuggestionText(words(false, "teh", "the"), false));
        SuggestedWords notShown = words(true, "teh", "the");
        notShown.offerSuggestionText = false;
        assertNull(SuggestionTextHelper.getSuggestionText(notShown, false));
    }
}
