package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given size in pixels between neighbouring items of a horizontal list: every
 * item but the last gets it on its right.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public DividerDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1) {
            outRect.set(0, 0, space, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
