package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtils;

/**
 * Even spacing around the cells of the local skin grid: 4dp on every side of each cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = DisplayUtils.dpToPx(view.getContext(), 4);
        outRect.set(space, space, space, space);
    }
}
