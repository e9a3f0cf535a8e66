/*
 * Words registers a single child source, "words", whose loader yields "hello". The test starts the
 * composite first and only then observes that child. An observer that comes after start must still
 * get the child's value.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.flow.Consumer;

/** A composite source, as the skin gallery and the GIF categories are, serves its children after start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompositeDataSourceTest {

    static class Words extends CompositeDataSource {
        Words() {
            DataSource<String> words = new DataSource<String>() {
            };
            words.setLoader(() -> "hello");
            putSource("words", words);
        }
    }

    @Test
    public void startedCompositeStillServesItsChildren() {
        Words composite = new Words();
        composite.start();
        List<Object> seen = new ArrayList<>();

        composite.addSourceObserver("words", (Consumer) seen::add);

        // Exactly one value is expected as soon as addSourceObserver returns, without waiting.
        assertEquals(1, seen.size());
        assertEquals("hello", seen.get(0));
    }
}
