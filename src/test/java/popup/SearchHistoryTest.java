/*
 * Drives the toolbar's search popup with a started keyboard and a local server. The first test
 * types "ca", clicks the "cat videos" suggestion, opens the search again and expects that row back
 * while the box stays empty. The second clears the stored history, types "c", deletes it and
 * expects the suggestion row to go. Each text lookup runs on content that SearchPopups lays out at
 * 320 by 400.
 */
package popup;

import static harness.Views.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static popup.SearchPopups.laidOut;

import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.AppVersionPreference;

/** The popup's rule for an empty box: the searches made before show instead of suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void aSearchMadeShowsAsHistoryWhenTheBoxIsCleared() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        SearchSuggestPopup popup = SearchPopups.open();
        s.type("ca");
        assertTrue(Bar.settle(() -> findText(laidOut(popup), "cat videos") != null));
        findText(laidOut(popup), "cat videos").performClick();

        // the search opened again, its box empty
        InputViewSwitcher.getInstance().switchViewType(0);
        SearchSuggestPopup again = SearchPopups.open();
        // This settle's result is not asserted; the asserts below check the same rows on a fresh
        // layout.
        Bar.settle(() -> findText(laidOut(again), "cat videos") != null);
        View content = laidOut(again);
        assertTrue(((TextView) content.findViewById(R.id.et_web_search)).getText().length() == 0);
        assertNotNull(findText(content, "cat videos"));
        assertNull(findText(content, "cat"));
    }

    /** With no search made yet, the box emptied shows no rows (no history to show). */
    @Test
    public void withNoSearchMadeAnEmptiedBoxShowsNoRows() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        // An empty string under the history key leaves no past searches to show once the box is
        // empty.
        AppVersionPreference.putString(RuntimeEnvironment.getApplication(), "key_candidate_web_search_history_record", "");
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        SearchSuggestPopup popup = SearchPopups.open();
        s.type("c");
        assertTrue(Bar.settle(() -> findText(laidOut(popup), "cat videos") != null));
        // Code -5 removes the single typed "c"; with no history stored, the suggestion row must
        // then go.
        s.sendCode(-5);
        assertTrue(Bar.settle(() -> findText(laidOut(popup), "cat videos") == null));
    }
}
