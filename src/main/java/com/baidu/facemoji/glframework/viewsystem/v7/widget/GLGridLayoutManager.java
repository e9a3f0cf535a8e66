package com.baidu.facemoji.glframework.viewsystem.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;

/**
 * Lays items out in rows (or columns) of spanCount spans; an item takes the spans its
 * SpanSizeLookup gives, and a row ends where the next item no longer fits.
 */
public class GLGridLayoutManager extends GLLinearLayoutManager {

    /** How many spans each item takes. */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);

        public int getSpanIndex(int position, int spanCount) {
            int index = 0;
            for (int i = 0; i < position; i++) {
                int size = getSpanSize(i);
                index += size;
                if (index == spanCount) {
                    index = 0;
                } else if (index > spanCount) {
                    index = size;
                }
            }
            return index + getSpanSize(position) > spanCount ? 0 : index;
        }

        public int getSpanGroupIndex(int adapterPosition, int spanCount) {
            int group = 0;
            int index = 0;
            for (int i = 0; i <= adapterPosition; i++) {
                int size = getSpanSize(i);
                if (index + size > spanCount) {
                    group++;
                    index = 0;
                }
                index += size;
            }
            return group;
        }

        public void setSpanIndexCacheEnabled(boolean enabled) {
        }
    }

    /** Every item takes one span. */
    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }

        @Override
        public int getSpanIndex(int position, int spanCount) {
            return position % spanCount;
        }
    }

    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();
    /** The first position of each row, for the item count of the last layout. */
    private final ArrayList<Integer> mRowStarts = new ArrayList<>();
    private int mRowItemCount = -1;

    public GLGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GLGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setSpanCount(spanCount);
    }

    public GLGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, 1);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        if (spanCount != mSpanCount) {
            mSpanCount = spanCount;
            mRowItemCount = -1;
            requestLayout();
        }
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup == null ? new DefaultSpanSizeLookup() : spanSizeLookup;
        mRowItemCount = -1;
        requestLayout();
    }

    @Override
    public GLRecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == HORIZONTAL
                ? new GLRecyclerView.LayoutParams(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.MATCH_PARENT)
                : new GLRecyclerView.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void buildRows(int itemCount) {
        if (itemCount == mRowItemCount) {
            return;
        }
        mRowStarts.clear();
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            int size = Math.min(mSpanSizeLookup.getSpanSize(i), mSpanCount);
            if (i == 0 || index + size > mSpanCount) {
                mRowStarts.add(i);
                index = 0;
            }
            index += size;
        }
        mRowItemCount = itemCount;
    }

    @Override
    public void onLayoutChildren(GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        mRowItemCount = -1;
        buildRows(state.getItemCount());
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onItemsChanged(GLRecyclerView recyclerView) {
        mRowItemCount = -1;
    }

    @Override
    int lineCount(int itemCount) {
        buildRows(itemCount);
        return mRowStarts.size();
    }

    @Override
    int lineOfPosition(int position) {
        int lo = 0;
        int hi = mRowStarts.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (mRowStarts.get(mid) <= position) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return Math.max(0, lo);
    }

    @Override
    int firstPositionOfLine(int line) {
        return mRowStarts.isEmpty() ? 0 : mRowStarts.get(Math.min(line, mRowStarts.size() - 1));
    }

    @Override
    int lastPositionOfLine(int line, int itemCount) {
        return line + 1 < mRowStarts.size() ? mRowStarts.get(line + 1) - 1 : itemCount - 1;
    }

    @Override
    int layoutLine(GLRecyclerView.Recycler recycler, int line, int start, boolean atEnd, int itemCount) {
        int first = firstPositionOfLine(line);
        int last = lastPositionOfLine(line, itemCount);
        boolean vertical = mOrientation == VERTICAL;
        int crossSize = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int insertAt = 0;
        int lineSize = 0;
        int span = 0;
        GLView[] children = new GLView[last - first + 1];
        int[] spanStarts = new int[children.length];
        int[] spanSizes = new int[children.length];
        for (int p = first; p <= last; p++) {
            GLView child = recycler.getViewForPosition(p);
            addView(child, atEnd ? -1 : insertAt++);
            int size = Math.min(mSpanSizeLookup.getSpanSize(p), mSpanCount);
            int cellStart = crossSize * span / mSpanCount;
            int cellEnd = crossSize * (span + size) / mSpanCount;
            GLRecyclerView.LayoutParams lp = (GLRecyclerView.LayoutParams) child.getLayoutParams();
            android.graphics.Rect insets = getRecyclerView().getItemDecorInsetsForChild(child);
            int cellSpec = GLView.MeasureSpec.makeMeasureSpec(Math.max(0, cellEnd - cellStart
                    - (vertical ? insets.left + insets.right + lp.leftMargin + lp.rightMargin
                    : insets.top + insets.bottom + lp.topMargin + lp.bottomMargin)), GLView.MeasureSpec.EXACTLY);
            int mainDim = vertical ? lp.height : lp.width;
            int mainSpec = mainDim >= 0 ? GLView.MeasureSpec.makeMeasureSpec(mainDim, GLView.MeasureSpec.EXACTLY)
                    : GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(cellSpec, mainSpec);
                lineSize = Math.max(lineSize, getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin);
            } else {
                child.measure(mainSpec, cellSpec);
                lineSize = Math.max(lineSize, getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin);
            }
            children[p - first] = child;
            spanStarts[p - first] = cellStart;
            spanSizes[p - first] = cellEnd - cellStart;
            span += size;
        }
        int crossOrigin = vertical ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < children.length; i++) {
            GLView child = children[i];
            int cs = crossOrigin + spanStarts[i];
            int ce = cs + spanSizes[i];
            if (vertical) {
                layoutDecoratedWithMargins(child, cs, start, ce, start + lineSize);
            } else {
                layoutDecoratedWithMargins(child, start, cs, start + lineSize, ce);
            }
        }
        return lineSize;
    }
}
