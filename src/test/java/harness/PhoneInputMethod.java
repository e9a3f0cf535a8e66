package harness;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's input-method manager in the start: an app's showSoftInput on its focused text box
 * shows the keyboard there (and answers true); a view without focus in a window isn't served, so
 * the call answers false, as on a phone, and the app may try again; nor is a text box in the
 * keyboard's own windows (its search boxes: the keyboard types into them itself). An enabled input
 * method's subtypes are all enabled (the system's voice typing's voice one), and the keyboard
 * handing over to another input method is printed, its window hiding as the other takes the field.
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

    @Implementation
    protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean allowsImplicitlySelectedSubtypes) {
        List<InputMethodSubtype> subtypes = new ArrayList<>();
        if (imi != null && getEnabledInputMethodList().contains(imi)) {
            for (int i = 0; i < imi.getSubtypeCount(); i++) subtypes.add(imi.getSubtypeAt(i));
        }
        return subtypes;
    }

    @Implementation
    protected void setInputMethodAndSubtype(IBinder token, String id, InputMethodSubtype subtype) {
        if (session == null || session.ime == null) return;
        session.out.println("input method: switched to " + id + (subtype == null ? "" : " (" + subtype.getMode() + " " + subtype.getLocale() + ")"));
        new android.os.Handler(android.os.Looper.getMainLooper()).post(session::hide);
    }
}
