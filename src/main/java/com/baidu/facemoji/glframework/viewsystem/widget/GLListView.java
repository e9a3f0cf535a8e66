/*
 * A list view that adds a divider drawable and a gap height: dividerHeight() reports the gap to
 * GLAbsListView, and dispatchDraw paints the divider into the gap under each child after the
 * children are drawn.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

/**
 * A vertical list with a divider drawn between items, as android.widget.ListView.
 */
public class GLListView extends GLAbsListView {

    private Drawable mDivider;
    private int mDividerHeight;

    public GLListView(Context context) {
        this(context, null);
    }

    public GLListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDivider(Drawable divider) {
        mDivider = divider;
        // The height comes from the drawable's intrinsic height, and a negative value (no
        // intrinsic size) becomes 0; a later setDividerHeight overrides it.
        mDividerHeight = divider == null ? 0 : Math.max(0, divider.getIntrinsicHeight());
        requestLayout();
        invalidate();
    }

    public Drawable getDivider() {
        return mDivider;
    }

    public void setDividerHeight(int height) {
        mDividerHeight = height;
        requestLayout();
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    @Override
    protected int dividerHeight() {
        return mDividerHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerHeight > 0) {
            // Dividers go below each child but the last, so with one or no children nothing is
            // drawn; each spans the width inside the horizontal padding.
            for (int i = 0; i < getChildCount() - 1; i++) {
                GLView child = getChildAt(i);
                mDivider.setBounds(getPaddingLeft(), child.getBottom(), getWidth() - getPaddingRight(),
                        child.getBottom() + mDividerHeight);
                mDivider.draw(canvas);
            }
        }
    }
}
