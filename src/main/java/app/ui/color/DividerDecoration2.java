/*
 * Draws a horizontal divider strip under each visible child of a GLRecyclerView, running from
 * leftInset to the parent's width, with the thickness and color set through its setters.
 */
package app.ui.color;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public class DividerDecoration2 extends GLRecyclerView.ItemDecoration {

    private boolean skipFirst;
    private boolean suppressed;
    private int color = 0xFFFF0000;
    private int dividerHeight = 1;
    private int leftInset;
    /**
     * One paint is shared by every divider rect, and setColor is the only place its color is set.
     */
    private Paint paint = new Paint();

    public DividerDecoration2() {

    }


    @Override
    public void onDraw(Canvas c, GLRecyclerView parent, GLRecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    /**
     * Child index here is the on-screen child order, not the adapter position, so skipFirst skips
     * whichever child is currently first on screen. Example: a child with bottom 200, bottomMargin
     * 8 and dividerHeight 1 gets a rect from y 208 to y 209.
     */
    protected void drawDividers(Canvas c, GLRecyclerView parent) {
        int left = leftInset;
        int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == 0 && skipFirst) {
                continue;
            }

            // Once suppressed is true the loop stops before drawing anything, so no divider
            // appears at all.
            if (suppressed) {
                break;
            }

            GLView child = parent.getChildAt(i);
            GLRecyclerView.LayoutParams params = (GLRecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
