package harness;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * The phone's window manager in the start: a window attached to another (a popup, an attached
 * dialog: a sub-window with the other's token) that isn't laid out in the screen lies in its
 * parent's frame, so where it matches its parent it takes the parent's size (the keyboard's
 * window, not the screen), as the phone's window manager lays it out.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class PhoneWindows extends ShadowWindowManagerGlobal {
    @Override
    protected WindowSessionDelegate createWindowSessionDelegate() {
        return new WindowSessionDelegate() {
            @Override
            protected Object addToDisplay(Object[] args) {
                Object res = super.addToDisplay(args);
                inParent(args);
                return res;
            }

            @Override
            protected int relayout(Object[] args) {
                int res = super.relayout(args);
                inParent(args);
                return res;
            }
        };
    }

    private static void inParent(Object[] args) {
        WindowManager.LayoutParams lp = null;
        Rect frame = null;
        for (Object a : args) {
            if (a instanceof WindowManager.LayoutParams) lp = (WindowManager.LayoutParams) a;
            if (a instanceof android.view.WindowRelayoutResult) frame = ((android.view.WindowRelayoutResult) a).frames.frame;
        }
        if (lp == null || frame == null || lp.token == null || lp.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW
                || lp.type > WindowManager.LayoutParams.LAST_SUB_WINDOW || (lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
            return;
        }
        for (View parent : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (parent.getWindowToken() != lp.token || parent.getWidth() == 0) continue;
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) frame.right = frame.left + parent.getWidth();
            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) frame.bottom = frame.top + parent.getHeight();
            return;
        }
    }
}
