package com.baidu.facemoji.glframework.viewsystem.v7.widget;

import android.content.Context;

/**
 * The grid layout manager of GLRecyclerView under the name androidx gives it.
 */
public class GridLayoutManager extends GLGridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
