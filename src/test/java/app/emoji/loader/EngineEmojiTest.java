/*
 * shown() reads the main suggestion strip in the keyboard region and keeps the trimmed word of
 * each visible slot that holds a suggestion. The test types two words, each ended by a space, with
 * the server running. It then lets Bar.settle retry until the expected emoji appear among the
 * shown words.
 */
package app.emoji.loader;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.inputview.suggestions.SuggestedWordView;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Item 35.6: the emoji the engine's lists give for a word pass the default style's image check
 * (its shipped map and images), so the candidate bar shows them, before any emoji download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineEmojiTest {

    private static List<String> shown() {
        List<String> words = new ArrayList<>();
        MainSuggestionView strip = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), MainSuggestionView.class);
        // Before the keyboard has laid out its strip, find returns null and the list stays empty,
        // so settle keeps trying.
        if (strip != null) {
            for (SuggestedWordView v : strip.getWordViews()) {
                // Hidden slots and slots without a suggestion are skipped, so stale or blank views
                // never match.
                if (v.getVisibility() == View.VISIBLE && v.getSuggestion() != null) {
                    // The word is trimmed so surrounding spaces can't stop the exact match that
                    // contains needs.
                    words.add(v.getSuggestion().word.trim());
                }
            }
        }
        return words;
    }

    @Test
    public void wordsEmojiShowInTheCandidateBar() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.type("party ");
        // The message prints what was shown at failure. Both emoji must be present at once for the
        // first word.
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("\uD83C\uDF89") && shown().contains("\uD83E\uDD73")));
        s.type("fire ");
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("\uD83D\uDD25")));
    }
}
