package harness;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * The phone's input-method manager in the start: an app's showSoftInput on its focused text box
 * shows the keyboard there (and answers true); a view without focus in a window isn't served, so
 * the call answers false, as on a phone, and the app may try again; nor is a text box in the
 * keyboard's own windows (its search boxes: the keyboard types into them itself).
 */
@Implements(InputMethodManager.class)
public class PhoneInputMethod extends ShadowInputMethodManager {
    static Session session;

    @Implementation
    @Override
    protected boolean showSoftInput(View view, int flags) {
        if (session == null || session.ime == null || !(view instanceof EditText) || !view.isAttachedToWindow() || !view.isFocused()
                || session.windows(true).contains(view.getRootView())) return false;
        if (view != session.field || !Touches.keyboardVisible(session)) {
            EditText field = (EditText) view;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> session.showOn(field));
        }
        return true;
    }
}
