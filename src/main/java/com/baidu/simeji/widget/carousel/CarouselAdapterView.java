package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter, with one selected position: the adapter
 * bookkeeping the carousel stands on (first shown position, selected and next selected position,
 * item count, whether the data changed since the last layout).
 */
public abstract class CarouselAdapterView extends ViewGroup {
    public static final int INVALID_POSITION = -1;
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /** Adapter position of the first child. */
    protected int firstPosition = 0;
    protected int selectedPosition = INVALID_POSITION;
    protected long selectedRowId = INVALID_ROW_ID;
    /** The position to select at the next layout. */
    protected int nextSelectedPosition = INVALID_POSITION;
    protected long nextSelectedRowId = INVALID_ROW_ID;
    protected int itemCount;
    protected int oldItemCount;
    /** The adapter's data changed since the last layout. */
    protected boolean dataChanged;
    /** A layout should keep the selection as the data changes. */
    protected boolean needSync = false;
    /** Set while onLayout lays out the children. */
    protected boolean inLayout = false;
    private int oldSelectedPosition = INVALID_POSITION;

    public CarouselAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract Adapter getAdapter();

    public abstract void setAdapter(Adapter adapter);

    public int getSelectedItemPosition() {
        return nextSelectedPosition;
    }

    public View getSelectedView() {
        if (itemCount > 0 && selectedPosition >= 0) {
            return getChildAt(selectedPosition - firstPosition);
        }
        return null;
    }

    public int getCount() {
        return itemCount;
    }

    public long getItemIdAtPosition(int position) {
        Adapter adapter = getAdapter();
        return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /** The adapter position of view or of the child that holds it; INVALID_POSITION if none. */
    public int getPositionForView(View view) {
        View listItem = view;
        try {
            View v;
            while (!(v = (View) listItem.getParent()).equals(this)) {
                listItem = v;
            }
        } catch (ClassCastException | NullPointerException e) {
            return INVALID_POSITION;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).equals(listItem)) {
                return firstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    protected void setSelectedPositionInt(int position) {
        selectedPosition = position;
        selectedRowId = getItemIdAtPosition(position);
    }

    protected void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
        nextSelectedRowId = getItemIdAtPosition(position);
        if (needSync && position >= 0) {
            needSync = false;
        }
    }

    /** Remembers the selection once it changed; the carousel tells its own listener. */
    protected void checkSelectionChanged() {
        if (selectedPosition != oldSelectedPosition) {
            oldSelectedPosition = selectedPosition;
        }
    }

    /** Brings the counts and the selection in line with the adapter after its data changed. */
    protected void handleDataChanged() {
        final int count = itemCount;
        if (count > 0) {
            int newPos = nextSelectedPosition >= 0 ? nextSelectedPosition : selectedPosition;
            newPos = Math.max(0, Math.min(count - 1, newPos));
            setNextSelectedPositionInt(newPos);
            setSelectedPositionInt(newPos);
            checkSelectionChanged();
        } else {
            selectedPosition = INVALID_POSITION;
            selectedRowId = INVALID_ROW_ID;
            nextSelectedPosition = INVALID_POSITION;
            nextSelectedRowId = INVALID_ROW_ID;
            needSync = false;
            checkSelectionChanged();
        }
    }

    /** Marks the data changed and lays out again whenever the adapter says so. */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = getAdapter().getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = 0;
            selectedPosition = INVALID_POSITION;
            selectedRowId = INVALID_ROW_ID;
            nextSelectedPosition = INVALID_POSITION;
            nextSelectedRowId = INVALID_ROW_ID;
            needSync = false;
            requestLayout();
        }
    }

    /** The item a context menu is shown for. */
    public static class CarouselContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public View targetView;
        public int position;
        public long id;

        public CarouselContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }
}
