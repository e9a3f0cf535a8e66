package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.inputmethod.latin.SuggestedWords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AppContext;
import prefs.MainProcessPrefs;

/** Job 5: e-mail fields offer address suffixes (the last used first, kept across a save); URL fields offer domain parts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FieldHintsTest {

    @Test
    public void emailSuffixesPutTheUsedOneFirstAndKeepIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        MainProcessPrefs.putString(app, "key_email_suggest_array", null);

        SuggestedWords first = EmailSuffixSuggester.buildSuggestionDictionary();
        assertEquals("@gmail.com", first.g(0));
        int count = first.size();

        EmailSuffixSuggester.recordSuggestionUse("@yahoo.com");
        EmailSuffixSuggester.saveSuggestions();
        SuggestedWords after = EmailSuffixSuggester.buildSuggestionDictionary();
        assertEquals("@yahoo.com", after.g(0));
        assertEquals("@gmail.com", after.g(1));
        assertEquals(count, after.size());
        assertTrue(MainProcessPrefs.getString(app, "key_email_suggest_array", "").startsWith("{\"@yahoo.com\":1.0"));
    }

    @Test
    public void urlFieldsGetDomainPrefixesAndSuffixes() {
        assertEquals("www.", DomainSuggestions.getSuggestions(0).g(0));
        assertEquals(".com", DomainSuggestions.getSuggestions(1).g(0));
        assertTrue(DomainSuggestions.getSuggestions(2).isEmpty());
    }
}
