package composing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Vietnamese composes through the Telex processor; delete takes back one letter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposerTest {

    @Test
    public void vietnameseTypesThroughTelex() {
        // The "vi" subtype names this processor in its ComposingProcessor extra value.
        final Composer composer = new Composer("", Composer.createProcessor("TelexProcessor"));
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
