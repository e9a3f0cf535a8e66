/*
 * Drives the EnglishSwitcher singleton with bare EditorInfo objects and reads the current
 * subtype's locale tag from SubtypeManager to see whether a field swapped the language for en_US.
 * Both the singleton and the selected subtype are shared state, so each test selects its own
 * starting language first.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.locale.SubtypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The temporary English layout: which fields take it, and what a field's end gives back. */
@RunWith(RobolectricTestRunner.class)
public class EnglishSwitcherTest {

    private static EditorInfo field(int inputType) {
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        return info;
    }

    private static String current() {
        return SubtypeManager.getCurrentSubtype().getLocaleTag();
    }

    @Test
    public void aUrlFieldWithoutSuggestionsAndALatinLanguageKeepTheLanguage() {
        EnglishSwitcher switcher = EnglishSwitcher.getInstance();
        SubtypeManager.selectSubtype(SubtypeManager.getSubtype("hi"));
        // The URI variation and the no-suggestions flag are OR-ed into one inputType, as a field
        // reports them.
        switcher.onStartInput(field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
        assertFalse(switcher.isActive());
        assertEquals("hi", current());

        SubtypeManager.selectSubtype(SubtypeManager.getSubtype("vi"));
        // Vietnamese with a plain e-mail field also keeps its language, unlike Hindi in the next
        // test.
        switcher.onStartInput(field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertFalse(switcher.isActive());
        assertEquals("vi", current());
    }

    @Test
    public void twoEMailFieldsInARowGiveBackTheLanguageOfBefore() {
        EnglishSwitcher switcher = EnglishSwitcher.getInstance();
        SubtypeManager.selectSubtype(SubtypeManager.getSubtype("hi"));
        switcher.onStartInput(field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        // A second e-mail field arrives while English is already in place; restore must still
        // return Hindi rather than the English set by the first swap.
        switcher.onStartInput(field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS));
        assertEquals("en_US", current());
        switcher.restore();
        assertEquals("hi", current());
    }
}
