/*
 * Sizes its height to the tallest child and keeps horizontal drags from being taken over by its
 * parent. onMeasure measures each child with the pager's own specs and keeps the largest height
 * allowed by the height spec. dispatchTouchEvent records the press point so that later moves can
 * be classed as horizontal or vertical.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NewUpdateViewPager extends ViewPagerFixed {
    private float touchDownX;
    private float touchDownY;

    public NewUpdateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * EXACTLY keeps the parent's size, AT_MOST takes the child's height capped at the limit, and
     * UNSPECIFIED takes the child's height as is. A null child counts as 0.
     */
    private int resolveMeasuredSize(int measureSpec, View child) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int childSize = child == null ? 0 : child.getMeasuredHeight();
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(childSize, size);
            } else {
                size = childSize;
            }
        }
        return size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Equal horizontal and vertical movement counts as horizontal.
                if (Math.abs(ev.getX() - touchDownX) >= Math.abs(ev.getY() - touchDownY)) {
                    // Horizontal drag: keep the parent from taking over the gesture
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightResult = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
            // With AT_MOST 600 and children 300 and 450 px tall, the result is 450.
            heightResult = Math.max(heightResult, resolveMeasuredSize(heightMeasureSpec, child));
        }
        setMeasuredDimension(getMeasuredWidth(), heightResult);
    }
}
