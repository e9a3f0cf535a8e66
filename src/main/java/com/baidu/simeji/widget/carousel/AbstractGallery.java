package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * An adapter view that lays out all its items itself (layoutChildren): it keeps the adapter,
 * recycles the laid-out children by position between layouts, and finds which child a point
 * falls on.
 */
public abstract class AbstractGallery extends CarouselAdapterView {
    private Adapter adapter;
    private AdapterDataSetObserver dataSetObserver;
    /** Children of the last layout, by adapter position. */
    protected final SparseArray<View> recycler = new SparseArray<>();
    private final Rect touchFrame = new Rect();

    public AbstractGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        resetList();
        adapter = newAdapter;
        oldItemCount = itemCount;
        if (adapter != null) {
            itemCount = adapter.getCount();
            dataSetObserver = new AdapterDataSetObserver();
            adapter.registerDataSetObserver(dataSetObserver);
            int position = itemCount > 0 ? 0 : INVALID_POSITION;
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            if (itemCount == 0) {
                checkSelectionChanged();
            }
        } else {
            itemCount = 0;
            checkSelectionChanged();
        }
        requestLayout();
    }

    /** Lays out every item; delta and animate as the subclass uses them. */
    protected abstract void layoutChildren(int delta, boolean animate);

    /** Empties the view: no children, no selection. */
    protected void resetList() {
        dataChanged = false;
        needSync = false;
        removeAllViewsInLayout();
        oldItemCount = itemCount;
        selectedPosition = INVALID_POSITION;
        selectedRowId = INVALID_ROW_ID;
        nextSelectedPosition = INVALID_POSITION;
        nextSelectedRowId = INVALID_ROW_ID;
        invalidate();
    }

    /** Keeps the current children for the next layout, by adapter position. */
    protected void recycleAllViews() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            recycler.put(firstPosition + i, getChildAt(i));
        }
    }

    /** The adapter position of the shown child under (x, y); INVALID_POSITION if none. */
    public int pointToPosition(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(touchFrame);
                if (touchFrame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /** 1 when (x, y) falls on the selected item, else 0. */
    protected int hitTestSelected(int x, int y) {
        View selected = getSelectedView();
        if (selected == null) {
            return 0;
        }
        selected.getHitRect(touchFrame);
        return touchFrame.contains(x, y) ? 1 : 0;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged && adapter != null) {
            handleDataChanged();
        }
        int maxWidth = 0;
        int maxHeight = 0;
        if (adapter != null) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            for (int i = 0; i < itemCount; i++) {
                View child = adapter.getView(i, null, this);
                if (child == null) {
                    continue;
                }
                if (child.getLayoutParams() == null) {
                    child.setLayoutParams(generateDefaultLayoutParams());
                }
                child.measure(childWidthSpec, childHeightSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are placed by layoutChildren, which subclasses run from here.
    }
}
