package composing;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A subtype naming an unknown composing processor is refused (VietnameseTest: Telex composing from the keyboard). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposerTest {

    @Test(expected = RuntimeException.class)
    public void unknownProcessorIsRefused() {
        Composer.createProcessor("NoSuchProcessor");
    }
}
