/*
 * An AndroidX ViewPager with the same switch: after setScrollEnabled(false), scrollTo calls are
 * ignored and the content offset stays put until the switch is turned back on.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ScrollControlViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public ScrollControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }
}
