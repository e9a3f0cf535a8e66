/*
 * NestedScrollView whose scrolling is gated by two flags, both false at start. Interception and
 * touch handling defer to NestedScrollView only while intercept is true, and touchIntercept makes
 * it take every touch itself.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class CustomSkinNestedScrollView extends NestedScrollView {

    private boolean intercept = false;
    private boolean touchIntercept = false;

    public CustomSkinNestedScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With touchIntercept true the event is reported as consumed without reaching
        // NestedScrollView, so nothing scrolls.
        return touchIntercept || (intercept && super.onTouchEvent(ev));
    }

    public void setIntercept(boolean intercept) {
    }

    public void setTouchIntercept(boolean touchIntercept) {
    }
}
