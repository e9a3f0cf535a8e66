/*
 * RecyclerView decoration that paints a bar of fixed height under each attached child, from the
 * left offset to the parent's right edge; it draws in onDraw, so the bars sit beneath the item
 * views.
 */
package app.ui.color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int height = 1;
    private int color = 0XFF_FF0000;
    private Paint paint = new Paint();
    private boolean hidden;
    private int offset;
    private boolean skipFirst;

    public DividerDecoration() {
    }

    /** A divider height px tall. */
    public DividerDecoration(int height) {
        this.height = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    protected void drawDividers(Canvas canvas, RecyclerView parent) {
        final int left = offset;
        final int right = parent.getWidth();
        final int childCount = parent.getChildCount();

        // Index 0 is the first attached child, not adapter position 0, so skipFirst skips
        // whichever item is currently first among the views.
        for (int i = 0; i < childCount; ++i) {
            if (i == 0 && skipFirst) {
                continue;
            }

            if (hidden) {
                return;
            }
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin: a child ending at 100 px with margin
            // 4 and height 1 gets a rect from 104 to 105.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + height;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * The paint is updated too, since drawing reads only the paint.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
