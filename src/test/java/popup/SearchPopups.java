package popup;

import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.facemoji.lite.indian.R;

/** Opens the toolbar's search popup from the tests and lays out its content as its window does. */
final class SearchPopups {
    private SearchPopups() {
    }

    /**
     * Taps the toolbar's search; the harness starts the keyboard without the service's window, so
     * the popup (shown only while that window is) is put on the screen here, where show() would.
     */
    static SearchSuggestPopup open() {
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_search));
        assertTrue(Bar.settle(() -> InputViewSwitcher.getInstance().getCandidateController().getSearchController() != null));
        SearchSuggestPopup popup = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        if (!popup.isShowing()) {
            popup.popupWindow.showAtLocation(popup.anchorView, Gravity.TOP, popup.bounds.left, popup.bounds.top);
        }
        return popup;
    }

    /** The popup's content as its window lays it out. */
    static View laidOut(SearchSuggestPopup popup) {
        View content = popup.popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 320, 400);
        return content;
    }
}
