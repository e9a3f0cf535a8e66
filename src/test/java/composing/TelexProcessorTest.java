package composing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Vietnamese Telex: modifier letters compose vowels and tone letters put the tone mark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelexProcessorTest {

    private static String type(String typed) {
        final TelexProcessor processor = new TelexProcessor();
        final StringBuilder text = new StringBuilder();
        final StringBuilder raw = new StringBuilder();
        for (int i = 0; i < typed.length(); i++) {
            final KeyEvent2 event = KeyEvent2.createKeyPress(typed.charAt(i));
            if (!processor.handle(text, event, raw)) {
                text.append(typed.charAt(i));
            }
        }
        return text.toString();
    }

    @Test
    public void composesVowelsAndTones() {
        assertEquals("Việt", type("Vieetj"));
        assertEquals("đường", type("dduwowngf"));
    }

    @Test
    public void repeatingTheToneLetterUndoesIt() {
        assertEquals("as", type("ass"));
    }

    @Test
    public void leavesOtherLettersAlone() {
        final StringBuilder text = new StringBuilder("b");
        assertFalse(new TelexProcessor().handle(text, KeyEvent2.createKeyPress('c'), new StringBuilder()));
    }
}
