/*
 * Checks the e-mail suffix hints, where a used suffix ranks first and keeps its count through a
 * save and reload. Also checks the domain hints chosen by a field code.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.inputmethod.latin.SuggestedWords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Candidates job 5: the e-mail suffix and domain hints a field's strip shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FieldHintsTest {
    @Before
    public void holdContext() {
        // Runs before each test, so the suggesters always work against the Robolectric
        // application.
        app.AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void usedEmailSuffixComesFirstAndIsKeptAcrossLoads() {
        // Before any use the default order puts @gmail.com first and @hotmail.com second.
        SuggestedWords first = EmailSuffixSuggester.buildSuggestionDictionary();
        assertEquals("@gmail.com", first.getWord(0));
        assertEquals("@hotmail.com", first.getWord(1));

        // This use is saved and then reloaded, so the next recordSuggestionUse builds on the
        // counts as read back, not on the ones in memory.
        EmailSuffixSuggester.recordSuggestionUse("@yahoo.com");
        EmailSuffixSuggester.saveSuggestions();
        EmailSuffixSuggester.loadSuggestions();
        // Reloaded from the saved counts (numbers read back by Gson), a second use still counts.
        EmailSuffixSuggester.recordSuggestionUse("@yahoo.com");

        SuggestedWords now = EmailSuffixSuggester.buildSuggestionDictionary();
        // After two uses, @yahoo.com moves ahead of @gmail.com, and @aol.com lands at index 4. The
        // total stays 16, so a use only reorders the list.
        assertEquals(16, now.size());
        assertEquals("@yahoo.com", now.getWord(0));
        assertEquals("@gmail.com", now.getWord(1));
        assertEquals("@aol.com", now.getWord(4));
    }

    @Test
    public void domainFieldsGetPrefixesAndSuffixes() {
        assertEquals("www.", DomainSuggestions.getSuggestions(0).getWord(0));
        assertEquals(".com", DomainSuggestions.getSuggestions(1).getWord(0));
        assertEquals(0, DomainSuggestions.getSuggestions(2).size());
    }
}
