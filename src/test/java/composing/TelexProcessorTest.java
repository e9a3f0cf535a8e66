/*
 * Types strings through a fresh TelexProcessor one key press at a time, appending each character
 * the processor leaves unhandled, and compares the resulting text.
 */
package composing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Telex rules: dd and w marks, where the tone goes, and a repeated tone letter undoing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelexProcessorTest {

    private static String type(String typed) {
        final TelexProcessor processor = new TelexProcessor();
        final StringBuilder text = new StringBuilder();
        final StringBuilder raw = new StringBuilder();
        for (int i = 0; i < typed.length(); i++) {
            final KeyEvent2 event = KeyEvent2.createKeyPress(typed.charAt(i));
            // A false return means the processor did not consume the key, so the plain character
            // is appended; a new processor per call keeps state from leaking between tests.
            if (!processor.handle(text, event, raw)) {
                text.append(typed.charAt(i));
            }
        }
        return text.toString();
    }

    @Test
    public void strokeHornsAndToneOnTheLastMarkedVowel() {
        assertEquals("đường", type("dduwowngf"));
    }

    @Test
    public void repeatingTheToneLetterUndoesIt() {
        // "a" is appended, the first "s" tones it, and the repeated "s" removes the tone and stays
        // as a literal letter, giving "as".
        assertEquals("as", type("ass"));
    }
}
