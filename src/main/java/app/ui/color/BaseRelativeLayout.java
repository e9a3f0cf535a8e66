/*
 * Relative layout base with overridable hooks for scroll start and end, key interception, reset
 * and keyboard changes; every default is empty, and onInterceptKey always returns false.
 */
package app.ui.color;

import android.content.Context;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.PointerTracker;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;

public class BaseRelativeLayout extends GLRelativeLayout {
    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the scroll position, a direction value and a time; the default ignores all of them.
     */
    public void onScrollStart(int x, int y, int dir, long time) {

    }

    public void onScrollEnd(int x, int y, int dir, long time) {

    }

    public boolean onInterceptKey(int keyCode) {
        return false;
    }

    public void onReset() {
    }

    /** The pointer is handed to this panel (it opened it). */
    public void onKeyboardChanged(PointerTracker tracker) {
    }
}
