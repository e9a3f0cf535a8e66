/*
 * Arranges visible children into a grid with a fixed column count, taken from customLayoutColumns
 * (default 4). onMeasure assumes every column is as wide as the first visible child, spreads the
 * free width into equal left margins, and writes those margins into the children's layout params.
 * onLayout then places the children row by row, reading those margins back. Centering of a partly
 * filled single row depends on the gravity captured by setGravity.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalbetia.R;

public class CustomLayout extends LinearLayout {

    /**
     * Only tested for equality with Gravity.CENTER; it is set only through setGravity.
     */
    private int gravity;
    private int columns;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout, 0, 0);
        columns = a.getInt(R.styleable.CustomLayout_customLayoutColumns, 4);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        int priorHeight = 0;
        int x = 0;
        int top = 0;
        int priorRight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Row height comes from the first visible child, including its vertical margins,
                // and is used for every row.
                if (priorHeight == 0) {
                    priorHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                }
                x++;
                // x is the 1-based column; when it passes the column count, layout moves down one
                // row height and starts again from the left edge.
                if (x > columns) {
                    top = top + priorHeight;
                    x = 1;
                    priorRight = 0;
                }
                int left = priorRight + lp.leftMargin;
                int right = left + child.getMeasuredWidth();
                int childTop = top + lp.topMargin;
                int bottom = childTop + child.getMeasuredHeight();
                child.layout(left, childTop, right, bottom);
                // Adds both horizontal margins, so the next child's left is the previous child's
                // right edge plus its right margin plus the next child's own left margin.
                priorRight = priorRight + child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int itemWidth = 0;
        int currentCount = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                currentCount++;
                if (itemWidth == 0) {
                    itemWidth = getChildAt(i).getMeasuredWidth();
                }
            }
        }
        // The free width is split into columns + 1 equal gaps; for example, width 1000, items 200
        // wide and 4 columns give free 200 and a margin of 40.
        int free = getMeasuredWidth() - itemWidth * columns;
        int margin = free / (columns + 1);
        int start = 0;
        if (gravity == Gravity.CENTER && currentCount < columns) {
            // Centering shifts the first child by half the width of the empty columns; for
            // example, 2 children in 4 columns with item 200 and margin 40 give start 240, so the
            // first left margin is 280.
            start = (columns - currentCount) * (itemWidth + margin) / 2;
        }
        boolean isFirst = true;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Only the first visible child gets the extra start offset, so the whole row
                // shifts with it.
                lp.setMargins(isFirst ? margin + start : margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                child.setLayoutParams(lp);
                isFirst = false;
            }
        }
        // Rows are rounded up, so 5 visible children in 4 columns give 2 rows; the height is the
        // row count times the height from super.onMeasure.
        int lines = (int) Math.ceil(((double) currentCount) / columns);
        int height = lines * getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        this.gravity = gravity;
    }
}
