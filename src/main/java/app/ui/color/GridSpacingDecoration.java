/*
 * Gives items of a plain RecyclerView grid spacing on their left and top edges, and adds right
 * spacing only to items whose layout position falls in the last of spanCount columns.
 */
package app.ui.color;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent,
            RecyclerView.State state) {
        outRect.left = outRect.top = spacing;
        // The column comes from layout position modulo spanCount, so with spanCount 3 positions 2,
        // 5 and 8 get right spacing; a spanCount of 0 makes the modulo throw ArithmeticException.
        int position = parent.getChildLayoutPosition(itemView);
        // Last column also gets spacing on the right
        if (position % spanCount == spanCount - 1) {
            outRect.right = spacing;
        }
    }
}
