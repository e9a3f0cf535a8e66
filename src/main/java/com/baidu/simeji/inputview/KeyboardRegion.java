/*
 * Relative layout for the keyboard area that stops handling touches while StateChecker reports
 * blocking or its own block flag is set.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;

import status.StateChecker;

public class KeyboardRegion extends GLRelativeLayout {

    private boolean touchBlocked;

    public KeyboardRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isTouchBlocked() {
        return touchBlocked || StateChecker.isBlocking();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Blocked touches return false without reaching the superclass handler.
        return !isTouchBlocked() && super.onTouchEvent(ev);
    }

    public void refreshLayout() {
        invalidate();
        requestLayout();
    }
}
