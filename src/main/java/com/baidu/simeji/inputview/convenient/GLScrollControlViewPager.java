/*
 * A GL view pager whose scrollTo can be switched off: while scrollEnabled is false every scrollTo
 * call is dropped and the pager keeps its offset. GLConvenientLayout switches it off for type 256.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLBaseViewPager;

public class GLScrollControlViewPager extends GLBaseViewPager {
    private boolean scrollEnabled = true;

    public GLScrollControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
