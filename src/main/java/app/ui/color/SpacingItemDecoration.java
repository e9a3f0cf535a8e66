/*
 * Adds margin on the left of every item of a GLRecyclerView, and also on the right of the last
 * adapter item.
 */
package app.ui.color;

import android.graphics.Rect;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public class SpacingItemDecoration extends GLRecyclerView.ItemDecoration {

    private int margin;

    public SpacingItemDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, GLView view, GLRecyclerView parent, GLRecyclerView.State state) {
        outRect.left = margin;
        // The parent must have an adapter; with 10 items, only adapter position 9 gets the right
        // margin.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = margin;
        }
    }
}
