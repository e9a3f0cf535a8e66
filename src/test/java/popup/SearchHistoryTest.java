package popup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The popup's rule for an empty box: the searches made before show instead of suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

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

    private static View laidOut(SearchSuggestPopup popup) {
        View content = popup.popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 320, 400);
        return content;
    }

    @Test
    public void aSearchMadeShowsAsHistoryWhenTheBoxIsCleared() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_search));
        SearchSuggestPopup popup = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        if (!popup.isShowing()) {
            popup.popupWindow.showAtLocation(popup.anchorView, android.view.Gravity.TOP, popup.bounds.left, popup.bounds.top);
        }
        s.type("ca");
        assertTrue(Bar.settle(() -> find(laidOut(popup), "cat videos") != null));
        find(laidOut(popup), "cat videos").performClick();
        Bar.settle(() -> true);

        // the search opened again, its box empty
        InputViewSwitcher.getInstance().switchViewType(0);
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_search));
        SearchSuggestPopup again = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        if (!again.isShowing()) {
            again.popupWindow.showAtLocation(again.anchorView, android.view.Gravity.TOP, again.bounds.left, again.bounds.top);
        }
        Bar.settle(() -> true);
        View content = laidOut(again);
        assertTrue(((TextView) content.findViewById(R.id.et_web_search)).getText().length() == 0);
        assertNotNull(find(content, "cat videos"));
        assertNull(find(content, "cat"));
    }
}
