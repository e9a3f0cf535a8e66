package com.baidu.facemoji.glframework.viewsystem.v7.widget;

import android.content.Context;

/**
 * The linear layout manager of GLRecyclerView under the name androidx gives it.
 */
public class LinearLayoutManager extends GLLinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
