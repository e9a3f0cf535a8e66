/*
 * Arranges visible children in a grid with a fixed column count, spacing them evenly by width and
 * optionally centering a short single row. onMeasure computes one shared left margin from the
 * first visible child's width and writes it into each child's layout params. It then sets the
 * height to the row count times the height the parent class measured. onLayout reads those margins
 * back and places children row by row, wrapping after every columnCount visible children.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.zalbetia.R;

public class GLCustomLayout extends GLLinearLayout {

    /**
     * Read from XML with a default of 4. It is used as a divisor, so it must be positive.
     */
    private int columnCount;

    /**
     * Cached from setGravity because only CENTER changes the first child's margin.
     */
    private int gravity;

    public GLCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout, 0, 0);
        columnCount = array.getInt(R.styleable.CustomLayout_customLayoutColumns, 4);
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        int cLeft = 0;
        int cTop = 0;
        int rowHeight = 0;
        int currentIndex = 0;
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                GLViewGroup.MarginLayoutParams layoutParams = (GLViewGroup.MarginLayoutParams) child.getLayoutParams();
                // Row height comes from the first visible child only, so every row is assumed to
                // be that tall.
                if (rowHeight == 0) {
                    rowHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                }
                currentIndex++;
                // With 4 columns, the fifth visible child resets the index to 1 and starts a new
                // row.
                if (currentIndex > columnCount) {
                    currentIndex = 1;
                    cLeft = 0;
                    cTop += rowHeight;
                }
                int left = cLeft + layoutParams.leftMargin;
                int top = cTop + layoutParams.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // Advances past the child and both horizontal margins, so the spacing comes
                // entirely from the margins set in onMeasure.
                cLeft += child.getMeasuredWidth() + layoutParams.rightMargin + layoutParams.leftMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int firstWidth = 0;
        int realCount = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                realCount++;
                // Every visible child is assumed to be as wide as the first one.
                if (firstWidth == 0) {
                    firstWidth = getChildAt(i).getMeasuredWidth();
                }
            }
        }
        int rawWidth = firstWidth * columnCount;
        int remainWidth = getMeasuredWidth() - rawWidth;
        // Example: width 400, child width 80, 4 columns gives rawWidth 320, remainWidth 80 and
        // margin 80 / 5 = 16, one gap before each column plus one after the last.
        int margin = remainWidth / (columnCount + 1);
        int paddingLeft = 0;
        if (gravity == Gravity.CENTER && realCount < columnCount) {
            // With CENTER and 2 visible children, the first is pushed right by (4 - 2) * (80 + 16)
            // / 2 = 96, which centers the pair.
            paddingLeft = (columnCount - realCount) * (firstWidth + margin) / 2;
        }
        boolean isHead = true;
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Only the first visible child gets the centering offset; the others get just the
                // shared gap, and their top, right and bottom margins are kept.
                layoutParams.setMargins(isHead ? margin + paddingLeft : margin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                child.setLayoutParams(layoutParams);
                isHead = false;
            }
        }
        // Five visible children in 4 columns give ceil(1.25) = 2 rows, so the height is twice the
        // height the parent class measured.
        int measureHeight = (int) Math.ceil(((double) realCount) / columnCount) * getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), measureHeight);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        this.gravity = gravity;
    }
}
