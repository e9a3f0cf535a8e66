package app.ui.color;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LeftEdgeDecoration extends RecyclerView.ItemDecoration {

    private int leftSpacing;

    public LeftEdgeDecoration(int leftSpacing) {
        this.leftSpacing = leftSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(itemView);
        // Only the item at position 0, as returned by getChildAdapterPosition, gets left spacing, leaving a gap before
        // the first item.
        if (position == 0) {
            outRect.left = leftSpacing;
        }
    }
}
