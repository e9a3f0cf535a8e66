package popup;

import static harness.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static popup.SearchPopups.laidOut;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.minovik.business.WebSearchActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 9: the toolbar's search opens the popup; the keys type into it and the server's suggestions show. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestPopupTest {

    @Test
    public void typedTextGetsTheServersSuggestionsAndOneOpensTheSearch() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        SearchSuggestPopup popup = SearchPopups.open();
        assertNotNull(popup.popupWindow);

        // typed at a person's pace: the popup asks at most once in 150 ms
        for (char c : "wea".toCharArray()) {
            s.type(String.valueOf(c));
            Thread.sleep(200);
        }
        assertEquals("", s.field.getText().toString());
        // the words that start with the text typed, once its answer is in
        assertTrue(Bar.settle(() -> findText(laidOut(popup), "weather tomorrow") != null
                && findText(laidOut(popup), "website") == null));
        View content = laidOut(popup);
        assertEquals("wea", ((TextView) content.findViewById(R.id.et_web_search)).getText().toString());

        findText(content, "weather today").performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("weather today", started.getStringExtra("com.simeji.keyboard.EXTRA_SEARCH_WORD"));
    }

    /** Job 17: the popup reaches down to the keys; its GIF tab lists the server's GIFs and a pick searches them. */
    @Test
    public void gifTabGetsTheServersGifNamesAndAPickSearchesThem() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        SearchSuggestPopup popup = SearchPopups.open();
        assertTrue(popup.bounds.height() > 0);
        // the tabs carry their words and the marker line takes the selected tab's width
        Views.waitFor(() -> "GIF".contentEquals(((TextView) laidOut(popup).findViewById(R.id.tv_minovik_search_gif)).getText())
                && laidOut(popup).findViewById(R.id.v_minovik_checked_line).getLayoutParams().width
                        == laidOut(popup).findViewById(R.id.tv_minovik_search_web).getWidth());
        assertTrue(laidOut(popup).findViewById(R.id.tv_minovik_search_web).getWidth() > 0);

        laidOut(popup).findViewById(R.id.tv_minovik_search_gif).performClick();
        for (char c : "gr".toCharArray()) {
            Thread.sleep(200);
            s.type(String.valueOf(c));
        }
        assertTrue(Bar.settle(() -> findText(laidOut(popup), "green") != null && findText(laidOut(popup), "red") == null));

        findText(laidOut(popup), "green").performClick();
        assertTrue(Bar.settle(() -> InputViewSwitcher.getInstance().getCurrentViewType() == InputViewSwitcher.VIEW_GIF));
    }

    /** Job 7: back (-16) from the search popup closes it; the keys type into the field again. */
    @Test
    public void backClosesThePopupAndTheKeysTypeIntoTheFieldAgain() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        SearchSuggestPopup popup = SearchPopups.open();
        s.type("ab");
        Views.waitFor(() -> "ab".equals(((TextView) laidOut(popup).findViewById(R.id.et_web_search)).getText().toString()));

        s.sendCode(-16);
        Views.waitFor(() -> !popup.isShowing());
        s.type("cd");
        assertEquals("cd", s.field.getText().toString());
    }
}
