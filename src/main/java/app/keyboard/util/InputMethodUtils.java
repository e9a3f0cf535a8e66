/*
 * Shows or hides the soft keyboard through the system InputMethodManager. One method toggles it;
 * the other hides it for an edit field of the web search activity, but only when the window has a
 * decor view, the manager is active and the window holds focus.
 */
package app.keyboard.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.simeji.minovik.business.WebSearchActivity;

public class InputMethodUtils {
    /**
     * Toggles the soft input.
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = getInputMethodManager(context);
        // No show flags; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place when
        // toggling hides.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A method to hide the softInput.
     */
    public static void hideSoftInput(WebSearchActivity webSearchActivity, EditText mEditView) {
        View view = webSearchActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = getInputMethodManager(webSearchActivity);
            boolean isOpen = imm.isActive();
            // isOpen若返回true，则表示输入法打开
            if (isOpen) {
                // Without a focused view there is nothing to hide, so it returns early.
                if (webSearchActivity.getWindow().getCurrentFocus() == null) {
                    return;
                }
                // The edit field's window token picks the window whose keyboard is hidden.
                imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
            }
        }
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
