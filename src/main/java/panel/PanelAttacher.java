package panel;

import android.inputmethodservice.InputMethodService;
import android.view.View;

/**
 * Puts the keyboard's panel view into the input-method window when it is not shown there yet.
 */
public final class PanelAttacher {
    private PanelAttacher() {
    }

    public static void attach(InputMethodService ime, View panelView) {
        if (ime != null && panelView != null && panelView.getParent() == null) {
            ime.setInputView(panelView);
        }
    }
}
