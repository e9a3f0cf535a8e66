/*
 * A scrolling picker built from a vertical LinearLayout of fixed-height text rows, with blank rows
 * added above and below the items. Because of that padding, the scroll offset divided by the row
 * height gives the selected item's index. Scrolling recolours the rows as the nearest index
 * changes. A touch release schedules snap, which settles on the nearest row and reports it to the
 * listener, and dispatchDraw draws two divider lines around the middle row.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows three rows, the middle one is the selection. After a drag the
 * wheel snaps to the nearest row and tells its listener.
 */
public class WheelView extends ScrollView {
    /**
     * The number of blank rows on each side. The view is 2*OFFSET+1 rows tall, so with 1 it shows
     * three rows and the middle one holds the selection.
     */
    private static final int OFFSET = 1;

    public interface OnItemSelectedListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout container;
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private int itemHeight;
    private int selectedIndex;
    private int selectedColor = 0xff000000;
    private int unSelectedColor = 0xff999999;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // Each row is 40 dp tall, and every conversion between scroll offset and index uses this
        // height.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        dividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        refreshColors();
    }

    public void setUnSelectedColor(int color) {
        unSelectedColor = color;
        refreshColors();
    }

    public void setDividerLineColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setOnWheelViewListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes to the caller's list do not alter the rows.
        items = new ArrayList<>(list);
        container.removeAllViews();
        // Blank rows above and below let the first and last item reach the middle.
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createRow(""));
        }
        for (String item : items) {
            container.addView(createRow(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createRow(""));
        }
        // Keeps the previous selection when it still fits the new list, otherwise falls back to
        // the first item. An empty list also leaves the index at 0.
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        refreshColors();
        scrollToSelection();
    }

    /** Selects the row at index; an index outside the list leaves the selection as it is. */
    public void setSeletion(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        refreshColors();
        scrollToSelection();
    }

    public String getSeletedItem() {
        // Returns null for an empty list.
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void scrollToSelection() {
        // Posting defers the scroll to a later message on the UI thread, so a pending layout of
        // new rows can happen first. Item i sits at offset i*itemHeight because of the blank top
        // row.
        post(() -> smoothScrollTo(0, selectedIndex * itemHeight));
    }

    private void refreshColors() {
        // Child i holds item i - OFFSET, skipping the blank top row.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(
                    i - OFFSET == selectedIndex ? selectedColor : unSelectedColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly three rows (120 dp with OFFSET 1) whatever the parent
        // offers, while the width follows the given spec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest row: with 100 px rows, t = 149 gives item 1 and t = 150 gives item
        // 2. This only recolours the rows and does not notify the listener.
        int index = Math.round((float) t / itemHeight);
        if (index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // snap runs 200 ms after release or cancel and works from the scroll position at that
            // moment.
            postDelayed(this::snap, 200);
        }
        return handled;
    }

    private void snap() {
        // Clamps the rounded row into 0..size-1. With an empty list the result is 0, and the check
        // below then skips the listener.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) getScrollY() / itemHeight)));
        selectedIndex = index;
        refreshColors();
        smoothScrollTo(0, index * itemHeight);
        if (listener != null && !items.isEmpty()) {
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The dividers mark the top and bottom of the middle row. They are offset by getScrollY
        // because the canvas here is in scrolled content coordinates.
        float top = getScrollY() + itemHeight * OFFSET;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
    }
}
