package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.minovik.business.WebSearchActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job 9: the toolbar's search opens the popup; the keys type into it and the server's suggestions show. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestPopupTest {

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The popup's content as its window lays it out. */
    private static View laidOut(SearchSuggestPopup popup) {
        View content = popup.popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 320, 400);
        return content;
    }

    @Test
    public void typedTextGetsTheServersSuggestionsAndOneOpensTheSearch() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_search));
        SearchSuggestPopup popup = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        assertNotNull(popup.popupWindow);
        // The harness starts the keyboard without the service's window, so the popup (shown only
        // while that window is) is put on the screen here, where show() would put it.
        if (!popup.isShowing()) {
            popup.popupWindow.showAtLocation(popup.anchorView, android.view.Gravity.TOP, popup.bounds.left, popup.bounds.top);
        }

        // typed at a person's pace: the popup asks at most once in 150 ms
        for (char c : "wea".toCharArray()) {
            s.type(String.valueOf(c));
            Thread.sleep(200);
        }
        assertEquals("", s.field.getText().toString());
        // the words that start with the text typed, once its answer is in
        assertTrue(Bar.settle(() -> find(laidOut(popup), "weather tomorrow") != null
                && find(laidOut(popup), "website") == null));
        View content = laidOut(popup);
        assertEquals("wea", ((TextView) content.findViewById(R.id.et_web_search)).getText().toString());

        find(content, "weather today").performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("weather today", started.getStringExtra("com.simeji.keyboard.EXTRA_SEARCH_WORD"));
    }
}
