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
 * keyboard's own windows (its search boxes: the keyboard types into them itself); the field the keyboard
 * types into is the active (served) view, and a hideSoftInputFromWindow with its window hides the keyboard
 * (a field's done action does so). An enabled input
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

    /** The field the keyboard types into is the view the input method serves (a phone's answer; Robolectric's is never). */
    @Implementation
    @Override
    protected boolean isActive(View view) {
        return session != null && session.ime != null && view != null && view == session.field;
    }

    @Implementation
    @Override
    protected boolean isActive() {
        return session != null && session.ime != null && session.field != null && session.field.isAttachedToWindow();
    }

    /** A hide asked from the window of the field the keyboard types into (an app's own) hides it. */
    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
        super.hideSoftInputFromWindow(windowToken, flags);
        return hide(windowToken);
    }

    /** The same from the field itself (a field's done action). */
    @Implementation(minSdk = 34)
    protected boolean hideSoftInputFromView(View view, int flags) {
        return view != null && hide(view.getWindowToken());
    }

    private static boolean hide(IBinder windowToken) {
        if (session == null || session.ime == null || session.field == null || windowToken == null
                || windowToken != session.field.getWindowToken() || !Touches.keyboardVisible(session)) return false;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(session::hide);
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
