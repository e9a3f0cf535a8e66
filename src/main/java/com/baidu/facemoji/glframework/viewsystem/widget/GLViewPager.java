package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GL view pager under the name layouts use; the paging is GLBaseViewPager's.
 */
public class GLViewPager extends GLBaseViewPager {

    public GLViewPager(Context context) {
        super(context);
    }

    public GLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
