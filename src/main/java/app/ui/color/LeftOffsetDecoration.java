/*
 * Item decoration that sets a fixed left inset only for the child at position 0 and leaves every
 * other item's offsets as received.
 */
package app.ui.color;

import android.graphics.Rect;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public class LeftOffsetDecoration extends GLRecyclerView.ItemDecoration {
    private int leftOffset;

    public LeftOffsetDecoration(int offset) {
        this.leftOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect rect, GLView view, GLRecyclerView parent, GLRecyclerView.State state) {
        if (parent.getChildPosition(view) == 0) {
            rect.left = leftOffset;
        }
    }
}
