package com.baidu.facemoji.glframework.viewsystem.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

/**
 * Lays the items of a GLRecyclerView out in one column (or row), from an anchor item at an
 * offset; scrolling moves the anchor. Only the items in view are placed.
 */
public class GLLinearLayoutManager extends GLRecyclerView.LayoutManager {

    public static final int HORIZONTAL = GLRecyclerView.HORIZONTAL;
    public static final int VERTICAL = GLRecyclerView.VERTICAL;
    public static final int INVALID_OFFSET = Integer.MIN_VALUE;

    protected final Context mContext;
    int mOrientation;
    boolean mReverseLayout;
    /** The first line (item, or row of a grid) in view, and the offset of its start from the content start. */
    int mAnchorLine;
    int mAnchorOffset;
    private int mPendingScrollPosition = GLRecyclerView.NO_POSITION;
    private int mPendingScrollOffset = INVALID_OFFSET;
    /** The shift the last fill applied to keep the content against its start or end. */
    private int mFillShift;

    public GLLinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public GLLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mContext = context;
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public GLLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, VERTICAL, false);
    }

    @Override
    public GLRecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == HORIZONTAL
                ? new GLRecyclerView.LayoutParams(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.MATCH_PARENT)
                : new GLRecyclerView.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    public void setReverseLayout(boolean reverseLayout) {
        mReverseLayout = reverseLayout;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    // ------------------------------------------------------------------ lines: one item each here

    /** The number of lines; a line is one item here, a row of items in a grid. */
    int lineCount(int itemCount) {
        return itemCount;
    }

    int lineOfPosition(int position) {
        return position;
    }

    int firstPositionOfLine(int line) {
        return line;
    }

    int lastPositionOfLine(int line, int itemCount) {
        return line;
    }

    /** Measures and places the items of a line, from the given start along the main axis; returns its size. */
    int layoutLine(GLRecyclerView.Recycler recycler, int line, int start, boolean atEnd, int itemCount) {
        GLView child = recycler.getViewForPosition(firstPositionOfLine(line));
        addView(child, atEnd ? -1 : 0);
        measureChildWithMargins(child, 0, 0);
        GLRecyclerView.LayoutParams lp = (GLRecyclerView.LayoutParams) child.getLayoutParams();
        if (mOrientation == VERTICAL) {
            int size = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            int left = getPaddingLeft();
            int right = left + getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            layoutDecoratedWithMargins(child, left, start, right, start + size);
            return size;
        }
        int size = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        int top = getPaddingTop();
        int bottom = top + getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
        layoutDecoratedWithMargins(child, start, top, start + size, bottom);
        return size;
    }

    // ------------------------------------------------------------------ layout

    private int contentStart() {
        return mOrientation == VERTICAL ? getPaddingTop() : getPaddingLeft();
    }

    private int contentEnd() {
        return mOrientation == VERTICAL ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
    }

    private int childStart(GLView child) {
        GLRecyclerView.LayoutParams lp = (GLRecyclerView.LayoutParams) child.getLayoutParams();
        return mOrientation == VERTICAL ? getDecoratedTop(child) - lp.topMargin : getDecoratedLeft(child) - lp.leftMargin;
    }

    private int childEnd(GLView child) {
        GLRecyclerView.LayoutParams lp = (GLRecyclerView.LayoutParams) child.getLayoutParams();
        return mOrientation == VERTICAL ? getDecoratedBottom(child) + lp.bottomMargin : getDecoratedRight(child) + lp.rightMargin;
    }

    @Override
    public void onLayoutChildren(GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (mPendingScrollPosition != GLRecyclerView.NO_POSITION) {
            mAnchorLine = lineOfPosition(Math.max(0, Math.min(mPendingScrollPosition, itemCount - 1)));
            mAnchorOffset = mPendingScrollOffset == INVALID_OFFSET ? 0 : mPendingScrollOffset;
            mPendingScrollPosition = GLRecyclerView.NO_POSITION;
            mPendingScrollOffset = INVALID_OFFSET;
        }
        fill(recycler, itemCount);
    }

    /** Places the lines in view from the anchor, keeping the content against its start and end. */
    void fill(GLRecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        int lines = lineCount(itemCount);
        if (lines == 0) {
            mAnchorLine = 0;
            mAnchorOffset = 0;
            return;
        }
        if (mAnchorLine >= lines) {
            mAnchorLine = lines - 1;
            mAnchorOffset = 0;
        }
        if (mAnchorLine < 0) {
            mAnchorLine = 0;
        }
        final int start = contentStart();
        final int end = contentEnd();
        // Forward from the anchor.
        int firstLine = mAnchorLine;
        int lastLine = mAnchorLine - 1;
        int firstStart = start + mAnchorOffset;
        int cursor = firstStart;
        while (lastLine + 1 < lines && (cursor < end || lastLine < mAnchorLine)) {
            int before = getChildCount();
            lastLine++;
            int size = layoutLine(recycler, lastLine, cursor, true, itemCount);
            if (cursor + size <= start && lastLine + 1 < lines) {
                // The line lies above the view: its views go back to the pool at once.
                for (int i = getChildCount() - 1; i >= before; i--) {
                    removeAndRecycleView(getChildAt(i), recycler);
                }
                firstLine = lastLine + 1;
                firstStart = cursor + size;
            }
            cursor += size;
        }
        int lastEnd = cursor;
        // Backward, to fill room before the anchor.
        while (firstLine > 0 && firstStart > start) {
            firstLine--;
            int size = measureLineBefore(recycler, firstLine, firstStart, itemCount);
            firstStart -= size;
            if (firstStart >= end) {
                // This line and all after it lie below the view.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    removeAndRecycleView(getChildAt(i), recycler);
                }
                lastLine = firstLine - 1;
                lastEnd = firstStart;
            } else if (lastLine < firstLine) {
                lastLine = firstLine;
                lastEnd = firstStart + size;
            }
        }
        // Keep the first line against the start, then the last against the end.
        int shift = 0;
        if (firstLine == 0 && firstStart > start) {
            shift = start - firstStart;
        } else if (lastLine == lines - 1 && lastEnd < end && !(firstLine == 0 && firstStart >= start)) {
            // Lines before the first can fill what the shift opens; line 0 may not pass the start.
            shift = firstLine > 0 ? end - lastEnd : Math.min(end - lastEnd, start - firstStart);
        }
        mFillShift = shift;
        if (shift != 0) {
            offsetChildren(shift);
            firstStart += shift;
            lastEnd += shift;
            // Fill room the shift opened at the start.
            while (firstLine > 0 && firstStart > start) {
                firstLine--;
                firstStart -= measureLineBefore(recycler, firstLine, firstStart, itemCount);
            }
            // Fill room the shift opened at the end.
            while (lastLine + 1 < lines && lastEnd < end) {
                lastLine++;
                lastEnd += layoutLine(recycler, lastLine, lastEnd, true, itemCount);
            }
        }
        recycleOutside(recycler, start, end);
        updateAnchor(start);
    }

    private int measureLineBefore(GLRecyclerView.Recycler recycler, int line, int endAt, int itemCount) {
        int before = getChildCount();
        int size = layoutLine(recycler, line, 0, false, itemCount);
        int added = getChildCount() - before;
        for (int i = 0; i < added; i++) {
            GLView child = getChildAt(i);
            if (mOrientation == VERTICAL) {
                child.offsetTopAndBottom(endAt - size);
            } else {
                child.offsetLeftAndRight(endAt - size);
            }
        }
        return size;
    }

    private void offsetChildren(int shift) {
        if (mOrientation == VERTICAL) {
            offsetChildrenVertical(shift);
        } else {
            offsetChildrenHorizontal(shift);
        }
    }

    private void recycleOutside(GLRecyclerView.Recycler recycler, int start, int end) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            GLView child = getChildAt(i);
            if (childEnd(child) <= start || childStart(child) >= end) {
                if (getChildCount() > 1) {
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    private void updateAnchor(int start) {
        GLView first = null;
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            if (first == null || getPosition(child) < getPosition(first)) {
                first = child;
            }
        }
        if (first != null) {
            int line = lineOfPosition(getPosition(first));
            int lineStart = Integer.MAX_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                GLView child = getChildAt(i);
                if (lineOfPosition(getPosition(child)) == line) {
                    lineStart = Math.min(lineStart, childStart(child));
                }
            }
            mAnchorLine = line;
            mAnchorOffset = lineStart - start;
        }
    }

    // ------------------------------------------------------------------ scrolling

    @Override
    public int scrollVerticallyBy(int dy, GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    private int scrollBy(int delta, GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        GLView reference = getChildAt(0);
        int referencePosition = getPosition(reference);
        int before = childStart(reference);
        mAnchorOffset -= delta;
        fill(recycler, state.getItemCount());
        GLView after = findViewByPosition(referencePosition);
        if (after == null) {
            return delta - mFillShift;
        }
        return before - childStart(after);
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = INVALID_OFFSET;
        requestLayout();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = offset;
        requestLayout();
    }

    @Override
    public void onItemsAdded(GLRecyclerView recyclerView, int positionStart, int itemCount) {
        int anchorPosition = firstPositionOfLine(mAnchorLine);
        if (positionStart < anchorPosition) {
            mPendingScrollPosition = anchorPosition + itemCount;
            mPendingScrollOffset = mAnchorOffset;
        }
    }

    @Override
    public void onItemsRemoved(GLRecyclerView recyclerView, int positionStart, int itemCount) {
        int anchorPosition = firstPositionOfLine(mAnchorLine);
        if (positionStart + itemCount <= anchorPosition) {
            mPendingScrollPosition = anchorPosition - itemCount;
            mPendingScrollOffset = mAnchorOffset;
        } else if (positionStart <= anchorPosition) {
            mPendingScrollPosition = positionStart;
            mPendingScrollOffset = 0;
        }
    }

    // ------------------------------------------------------------------ finding items in view

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    private int findVisible(boolean first, boolean completely) {
        int start = contentStart();
        int end = contentEnd();
        int result = GLRecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            int s = mOrientation == VERTICAL ? child.getTop() : child.getLeft();
            int e = mOrientation == VERTICAL ? child.getBottom() : child.getRight();
            boolean visible = completely ? s >= start && e <= end : e > start && s < end;
            if (!visible) {
                continue;
            }
            int position = getPosition(child);
            if (result == GLRecyclerView.NO_POSITION || (first ? position < result : position > result)) {
                result = position;
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ scroll bars

    private int averageLineSize() {
        int lines = 0;
        int total = 0;
        int lastLine = Integer.MIN_VALUE;
        int minStart = Integer.MAX_VALUE;
        int maxEnd = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            int line = lineOfPosition(getPosition(child));
            if (line != lastLine) {
                lines++;
                lastLine = line;
            }
            minStart = Math.min(minStart, childStart(child));
            maxEnd = Math.max(maxEnd, childEnd(child));
        }
        total = maxEnd - minStart;
        return lines == 0 ? 0 : total / lines;
    }

    private int scrollOffset(GLRecyclerView.State state) {
        return mAnchorLine * averageLineSize() - mAnchorOffset;
    }

    private int scrollRange(GLRecyclerView.State state) {
        return lineCount(state.getItemCount()) * averageLineSize();
    }

    private int scrollExtent() {
        return contentEnd() - contentStart();
    }

    @Override
    public int computeVerticalScrollOffset(GLRecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollOffset(state) : 0;
    }

    @Override
    public int computeVerticalScrollRange(GLRecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollRange(state) : 0;
    }

    @Override
    public int computeVerticalScrollExtent(GLRecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollExtent() : 0;
    }

    @Override
    public int computeHorizontalScrollOffset(GLRecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollOffset(state) : 0;
    }

    @Override
    public int computeHorizontalScrollRange(GLRecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollRange(state) : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(GLRecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollExtent() : 0;
    }
}
