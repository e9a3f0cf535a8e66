package composing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.locale.Subtype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Vietnamese composes through the subtype's Telex processor; delete takes back one letter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposerTest {

    @Test
    public void vietnameseTypesThroughTelex() {
        final Subtype vietnamese = new Subtype("vi",
                "KeyboardLayoutSet=qwerty,AsciiCapable,ComposingProcessor=TelexProcessor", "latin");
        final Composer composer = new Composer("",
                Composer.createProcessor(vietnamese.getExtraValue("ComposingProcessor")));
        for (final char c : "Vieetj".toCharArray()) {
            composer.handleEvent(KeyEvent2.createKeyPress(c));
        }
        assertEquals("Việt", composer.getFullText().toString());

        composer.handleEvent(KeyEvent2.createKeyPressAt(-1, -5, -1, -1, false));
        assertEquals("Việ", composer.getFullText().toString());
    }

    @Test(expected = RuntimeException.class)
    public void unknownProcessorIsRefused() {
        Composer.createProcessor("NoSuchProcessor");
    }
}
