/*
 * Arranges added views at equal angles on a horizontal ring, turns each angle into a position,
 * scale, depth and fade, and lets the user spin the ring by dragging or flinging until one item
 * settles at the front. Views passed to addView or addItem are wrapped in CarouselItem objects
 * held in one list, which the inner adapter reads directly, so each getView call returns the live
 * item whose stored angle the other methods read and change. Layout assigns starting angles from
 * the selected position, and rotateItems shifts all angles together, driven either directly by
 * drag callbacks or frame by frame by ScrollRunnable. When motion ends, snapToNearest either
 * starts another short fling toward zero degrees or reports the settled item. Touches on the
 * selected item are shifted into its coordinates and forwarded to it, and a tap it does not
 * consume falls back to the item's click listener.
 */
package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;

import util.Logger;

import com.baidu.simeji.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.DisplayUtils;

/**
 * Acts as its own GestureDetector listener: onTouchEvent feeds the detector, and the detector's
 * callbacks start drags, flings, long presses and taps.
 */
public class CarouselView extends AbstractGallery implements GestureDetector.OnGestureListener {
    /**
     * The same list object is handed to CarouselAdapter in setupAdapter, so an added item
     * immediately counts in the adapter. Each item's stored position equals its index at the time
     * it was added.
     */
    private List<CarouselItem> items;

    /**
     * Adapter position under the last ACTION_DOWN, or a negative value when pointToPosition found
     * no item there. Tap, click and long-press handling all read it.
     */
    private int pressedPosition;

    /**
     * Set by onSingleTapUp when a tap on the already selected item passes hitTestSelected. It is
     * consumed by performItemClick, or dropped when the selected item handles the touch itself.
     */
    private boolean clickPending;

    private View pressedView;

    private ScrollRunnable scroller = new ScrollRunnable();

    private OnCarouselScrollListener scrollListener;

    private GestureDetector gestureDetector;

    private CarouselAdapter adapter;

    private CarouselConfig config;

    private int touchSlop;

    /**
     * Recomputed on every layout and clamped there to at least 480; positionItem uses it to centre
     * the horizontal band the items swing across.
     */
    private int itemWidth = 100;

    /**
     * When true, draw() paints each child from its drawing cache with its stored matrix and alpha.
     * Only setCarouselDrawingPanelsEnabled changes it.
     */
    private boolean drawPanelsEnabled = false;

    private ViewCoefficient coefficient;

    private View selectedView;

    private CarouselAdapterView.CarouselContextMenuInfo contextMenuInfo;

    /**
     * Decides whether onTouchEvent passes events to the gesture detector. onScroll clears it on a
     * mainly vertical drag, and an up or cancel event without a pending fling sets it again.
     */
    private boolean scrollEnabled;

    /**
     * Cleared by handleTouchEnd on every touch event and set again only on an up or cancel event
     * without a fling. While it is false, setupItem leaves item angles and positions untouched, so
     * a layout pass during a drag does not reset the ring.
     */
    private boolean transformEnabled = true;

    /**
     * run() clears this before each frame and stops animating if it is set once rotateItems
     * returns.
     */
    private boolean scrollRequested;

    /**
     * Set by onFling so that the ACTION_UP ending the same gesture does not snap; the fling's own
     * finish snaps instead. That ACTION_UP clears it.
     */
    private boolean flingPending = false;

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // The config has to exist before initCarousel, which reads it through restoreSelection.
        config = new CarouselConfig(getContext(), attrs);
        initCarousel();
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ViewGroup.LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof ViewGroup.LayoutParams;
    }

    /**
     * Extent 1, offset selectedPosition and range itemCount make a scrollbar show the selection as
     * one slot among all items.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        return 1;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return selectedPosition;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return itemCount;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // KeyEvent.dispatch calls this view's own key callbacks with no tracking state, so keys
        // are not routed to a focused child.
        return event.dispatch(this, null, null);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        // Do nothing.
    }

    @Override
    public void draw(Canvas canvas) {
        // Normal drawing runs first, so the cached panels are painted on top of it.
        super.draw(canvas);
        if (drawPanelsEnabled) {
            drawItems(canvas);
        }
    }

    @Override
    protected int getChildDrawingOrder(final int childCount, final int i) {
        List<CarouselItem> children = new ArrayList<CarouselItem>();
        int out = 0;
        for (int childIdx = 0; childIdx < childCount; childIdx++) {
            CarouselItem child = (CarouselItem) getAdapter().getView(childIdx, null, null);
            if (i == 0) {
                child.setDrawn(false);
            }
            children.add((CarouselItem) getAdapter().getView(childIdx, null, null));
        }
        Collections.sort(children);
        for (CarouselItem child : children) {
            if (!child.isDrawn()) {
                child.setDrawn(true);
                out = child.getPosition();
                break;
            }
        }
        return out;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        CarouselItem item = (CarouselItem) child;
        final Matrix transformMatrix = computeItemMatrix(item, t);
        applyItemMatrix(item, transformMatrix);

        return true;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops a running spin without snapping, so a touch catches the ring where it is.
        scroller.stopAndFinish(false);
        pressedPosition = updatePressedPosition(e);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Marks the fling so handleTouchEnd skips its snap. The raw horizontal velocity is limited
        // by clampScrollByCount inside startScroll.
        flingPending = true;
        scroller.startScroll((int) velocityX);
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // Focus moves on to the current front item so key and accessibility focus land on
            // content.
            View item = selectedView;
            if (item != null) {
                item.requestFocus(direction);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // inLayout brackets the layout pass so setupItem can tell layout-time calls apart.
        inLayout = true;
        layoutChildren(0, false);
        inLayout = false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press that started outside every item does nothing.
        if (pressedPosition < 0) {
            return;
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        long longPressId = getItemIdAtPosition(pressedPosition);
        showContextMenuForItem(pressedView, pressedPosition, longPressId);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        final float deltaY = e2.getY() - e1.getY();
        final float deltaX = e2.getX() - e1.getX();
        // The horizontal threshold is the system touch slop, or 288 px if the slop is zero. The
        // vertical check below always uses 288 px.
        final float minXOffset = touchSlop > 0 ? touchSlop : 48f * 6f;
        if (Math.abs(deltaX) > minXOffset) {
            scrollEnabled = true;
            // The selected item already received the down event, so a cancel copy ends its press
            // before the drag takes over. The copy is recycled because obtainCancelEvent obtained
            // a new event.
            MotionEvent cancelEvent = obtainCancelEvent(e1);
            dispatchTouchToSelected(cancelEvent);
            cancelEvent.recycle();
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is the movement since the previous callback and is positive when the
            // finger moves left. It is limited to plus or minus config.getVisibleItems() degrees
            // per callback; with 5 there, a distanceX of 30 rotates by 5.
            rotateItems(clampFlingDistance(distanceX));
            return true;
        }
        // A drag that moves more than 288 px vertically before crossing the horizontal threshold
        // stops feeding the detector until the gesture ends.
        if (Math.abs(deltaY) > 48f * 6f) {
            scrollEnabled = false;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on the front item becomes a pending click unless hitTestSelected returns 0. A tap
        // on any other item rotates that item to the front through setSelection.
        if (getSelectedItemPosition() == pressedPosition) {
            if (hitTestSelected((int) e.getX(), (int) e.getY()) == 0) {
                return false;
            }
            clickPending = true;
            return true;
        } else {
            setSelection(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // This records the pressed position even when scrollEnabled is false and onDown does not
        // run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedPosition = updatePressedPosition(event);
        }
        if (scrollEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        // Forwarding to the selected item comes last because dispatchTouchToSelected moves the
        // event's location into item coordinates; the detector and handleTouchEnd must see the
        // original coordinates first.
        handleTouchEnd(event);
        invalidateItems();
        if (getSelectedItemPosition() == pressedPosition) {
            final boolean dispatched = dispatchTouchToSelected(event);
            // An event the item handles cancels a pending click. Otherwise a pending click fires
            // here, on whichever event follows the tap.
            if (dispatched) {
                clickPending = false;
                return true;

            } else if (clickPending) {
                performItemClick();
            }
        }
        // Always true, so the carousel keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void layoutChildren(int sp, boolean ins) {
        if (dataChanged) {
            handleDataChanged();
        }
        if (getCount() == 0) {
            resetList();
            return;
        }
        if (nextSelectedPosition >= 0) {
            setSelectedPositionInt(nextSelectedPosition);
        }
        recycleAllViews();
        itemWidth = getMeasuredWidth();
        // The adapter is known to be non-empty here, so item 0 exists.
        CarouselItem child = (CarouselItem) getAdapter().getView(0, null, null);
        // The band width is the view width, narrowed to 1.5 times item 0's measured width when
        // that width is known, then clamped to 480..maxWidth. For example, on a 1080 x 2340 screen
        // at density 3, h is 1080 - 54 = 1026; with a scale factor of 0.8, maxWidth is max(888,
        // 820.8) = 888; a 600 px item gives min(1080, 900) = 900, clamped to 888.
        if (child.getMeasuredWidth() > 0) {
            itemWidth = Math.min(itemWidth, (int) (1.5f * child.getMeasuredWidth()));
        }
        Logger.debugTag("CarouselView", "beore layout: " + itemWidth + ",getMeasuredWidth: " + child.getMeasuredWidth());
        int h = Math.min(DisplayUtils.getRealHeight(), DisplayUtils.getRealWidth());
        h -= DisplayUtils.dpToPx(App.requireInstance(), 18.0f);
        int maxWidth = (int) Math.max(888.0f, config.getScaleFactor() * h);
        if (itemWidth < 480) {
            itemWidth = 480;
        } else if (itemWidth > maxWidth) {
            itemWidth = maxWidth;
        }
        Logger.debugTag("CarouselView", "after layout: " + itemWidth);
        final float adapterCount = getAdapter().getCount();
        // Items are spaced 360 / count degrees apart, and the selected item is moved to 0. With 4
        // items and selection 1, the spacing is 90 and the angles are 270, 0, 90 and 180.
        final float itemSpacing = 360.0f / adapterCount;
        final float offset = selectedPosition * itemSpacing;
        final int childCount = getAdapter().getCount();
        for (int i = 0; i < childCount; i++) {
            float angleUnit = i * itemSpacing - offset;
            if (angleUnit < 0.0f) {
                angleUnit += 360.0f;
            }

            layoutItem(i, angleUnit);
        }
        // The recycler is emptied once all items are placed, so the next layout fetches them from
        // the adapter again.
        recycler.clear();
        setNextSelectedPositionInt(selectedPosition);
        checkSelectionChanged();
        needSync = false;
        updateSelectedView();
    }

    @Override
    public void addView(View child) {
        if (child == null) {
            throw new NullPointerException("Child view cannot be null.");
        }
        // The view is only stored in the list here; it becomes an actual child when layoutItem
        // calls setupItem during a later layout.
        addItem(child, defaultClickListener);
    }

    public void addItem(View view, View.OnClickListener clickListener) {
        // Both the view and the listener must be non-null.
        if (view == null || clickListener == null) {
            throw new NullPointerException("Child view cannot be null.");
        }
        addItemWithListener(view, clickListener);
    }

    public void refresh() {
        // The same adapter is set again after the notification, so the gallery reloads its item
        // state.
        adapter.notifyDataSetChanged();
        setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        CarouselItem item = (CarouselItem) getAdapter().getView(position, null, null);
        if (item == null) {
            return;
        }
        // The value stored through setScale is the item's angle in degrees, and 0 means it is
        // already at the front.
        float scale = item.getScale();
        if (scale == 0)
            return;
        // The ring turns one degree past the front in the shorter direction: 270 gives 91, and 90
        // gives -91. The remaining single degree passes snapToNearest's more-than-one-degree test,
        // so the item is reported as settled.
        if (scale > 180) {
            scroller.startFling(360 - scale + 1);
        } else {
            scroller.startFling(-scale - 1);
        }
    }

    public void setCarouselScrollListener(OnCarouselScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setSelectedPositionInt(int position) {
        // Setting the next position too keeps a later layout from moving the selection back.
        super.setSelectedPositionInt(position);
        super.setNextSelectedPositionInt(position);
        updateSelectedView();
    }

    @Override
    public boolean showContextMenu() {
        // The context menu only opens while the view is pressed and has a selection.
        if (isPressed() && selectedPosition >= 0) {
            final View view = getChildAt(selectedPosition - firstPosition);
            return showContextMenuForItem(view, selectedPosition, selectedRowId);
        }
        return false;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int longPressPosition = getPositionForView(originalView);
        if (longPressPosition < 0) {
            return false;
        }
        // The id comes from the carousel's adapter, which returns the item's stored position.
        final long longPressId = adapter.getItemId(longPressPosition);
        return showContextMenuForItem(originalView, longPressPosition, longPressId);
    }

    private boolean showContextMenuForItem(View view, int position, long id) {
        // The info must be stored before super is called, because building the menu reads it
        // through getContextMenuInfo.
        contextMenuInfo = new CarouselAdapterView.CarouselContextMenuInfo(view, position, id);
        boolean returnValue = super.showContextMenuForChild(this);
        if (returnValue) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return returnValue;
    }

    private void addItemWithListener(View view, View.OnClickListener clickListener) {
        CarouselItem viewItem = new CarouselItem(getContext(), view);
        viewItem.setPosition(items.size());
        // Items do not take touches directly; dispatchTouchToSelected enables touch only for the
        // duration of one forwarded event.
        viewItem.setTouchEnabled(false);
        viewItem.setClickListener(clickListener);
        items.add(viewItem);
    }

    private void drawItem(Canvas canvas, View item) {
        // The drawing cache is enabled only around this one bitmap draw.
        item.setDrawingCacheEnabled(true);
        final Bitmap cacheBitmap = item.getDrawingCache();
        final Paint paint = new Paint();
        final CarouselItem panel = (CarouselItem) item;
        paint.setAlpha((int) (255 * panel.getAlpha()));
        canvas.drawBitmap(cacheBitmap, panel.getTransformMatrix(), paint);
        item.setDrawingCacheEnabled(false);
    }

    private void drawItems(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            final View item = getChildAt(i);
            // The selected child is skipped here and painted last so it lies on top of the others.
            if (i != getSelectedItemPosition()) {
                drawItem(canvas, item);
            }
        }
        final View selectedItem = getChildAt(getSelectedItemPosition());
        if (selectedItem != null) {
            drawItem(canvas, selectedItem);
        }
    }

    private final Matrix computeItemMatrix(CarouselItem item, Transformation t) {
        // The rotation amount, between 0.5 and 1 (see calculateItemScale), is used as a uniform
        // scale factor.
        final float scale = item.getRotationAmount();
        final int itemWidth = item.getWidth();
        // The shift recentres the item after scaling: a 400 px item at scale 0.5 moves 100 px
        // right.
        final float translationDiff = itemWidth / 2.0f * (1 - scale);
        final int screenWidth = getWidth();
        final float viewCenter = screenWidth / 2.0f;
        final float childCenter = item.getXPosition() + itemWidth / 2;
        final float translationFactor = coefficient.scaleX;
        // The item's offset from the view centre is multiplied by coefficient.scaleX. At 480 dpi
        // that factor is 1.98, so an item centred 100 px right of centre gains 198 px.
        final float computedChildCenter = (childCenter - viewCenter) * translationFactor;
        final float translation = translationDiff + computedChildCenter;
        final Matrix transformMatrix = t.getMatrix();
        transformMatrix.setTranslate(item.getXPosition() + translation, item.getYPosition());
        // preScale applies the scale before the translation, so the item shrinks about its own
        // origin and then moves into place.
        transformMatrix.preScale(scale, scale);

        return transformMatrix;
    }

    private void invalidateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    private int clampFlingDistance(float velocity) {
        // Used by onScroll to limit each drag step to plus or minus getVisibleItems() degrees.
        return (int) (velocity > 0 ? Math.min(velocity, config.getVisibleItems()) : Math.max(velocity, -config.getVisibleItems()));
    }

    /**
     * Limits a fling velocity to plus or minus getDuration() / count. With a duration of 3000 and
     * 6 items, the limit is 500. An empty adapter gives 0 instead of dividing by zero.
     */
    private int clampScrollByCount(final float scrollDistance) {
        final int adapterCount = getCount();
        if (adapterCount == 0) {
            return 0;
        }
        return (int) (scrollDistance > 0 ? Math.min(scrollDistance, config.getDuration() / adapterCount) : Math.max(scrollDistance, -config.getDuration() / adapterCount));
    }

    private void layoutItem(int which, float angleUnit) {
        // When the data is unchanged, a recycled view is reused if one exists. Otherwise the
        // adapter is asked, which here returns the stored item itself.
        if (!dataChanged) {
            final CarouselItem currentItem = (CarouselItem) recycler.get(which);
            if (currentItem != null) {
                setupItem(currentItem, currentItem.getPosition(), angleUnit);
            } else {
                final CarouselItem newItem = (CarouselItem) adapter.getView(which, null, this);
                setupItem(newItem, newItem.getPosition(), angleUnit);
            }
        } else {
            final CarouselItem item = (CarouselItem) adapter.getView(which, null, this);
            setupItem(item, item.getPosition(), angleUnit);
        }
    }

    private void performItemClick() {
        if (scrollListener != null) {
            // The listener is told about the press before the item's own click listener runs, and
            // the click listener receives the selected view.
            scrollListener.onItemPressed(pressedPosition);
        }
        CarouselItem pressedItem = items.get(pressedPosition);
        pressedItem.getClickListener().onClick(getSelectedView());
        clickPending = false;
    }

    private ViewCoefficient getViewCoefficient() {
        // The horizontal factor scales with density relative to 240 dpi, so 480 dpi gives 2.0 and
        // then 1.98.
        final float scaleFactor = getResources().getDisplayMetrics().densityDpi / 240.0f;
        return new ViewCoefficient(0.0f,
                scaleFactor * 0.99f,
                CarouselConstants.scaleOffset);
    }

    private void initCarousel() {
        // Both switches are required: the drawing-order one makes the framework call
        // getChildDrawingOrder, and static transformations make it call
        // getChildStaticTransformation.
        setChildrenDrawingOrderEnabled(true);
        coefficient = getViewCoefficient();
        gestureDetector = new GestureDetector(getContext(), this);
        scrollEnabled = true;
        touchSlop = ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();
        Logger.debugTag("CarouselView", "initCarouselView: " + touchSlop);
        setStaticTransformationsEnabled(true);
        // The adapter must exist before restoreSelection reads its count.
        setupAdapter();
        restoreSelection();
    }

    private void restoreSelection() {
        // The configured gravity is used as the starting index only when it is a valid adapter
        // position; otherwise the selection starts at 0.
        if (config.getGravity() >= 0 && config.getGravity() < adapter.getCount()) {
            setNextSelectedPositionInt(config.getGravity());
        } else {
            setNextSelectedPositionInt(0);
        }
    }

    private void setupAdapter() {
        items = new ArrayList<CarouselItem>();
        adapter = new CarouselAdapter(items);
        this.setAdapter(adapter);
    }

    private MotionEvent obtainCancelEvent(MotionEvent e1) {
        // A copy is used so the original event still reaches the gesture detector unchanged; the
        // caller must recycle the copy.
        MotionEvent cancelEvent = MotionEvent.obtain(e1);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        return cancelEvent;
    }

    private void settleSelection() {
        checkSelectionChanged();
        invalidate();
    }

    private void snapWhenIdle() {
        // While an animation is running it is left alone, because its own finish calls
        // snapToNearest.
        if (scroller.scroller.isFinished()) {
            snapToNearest();
        }
    }

    private void setSelection(MotionEvent event) {
        // A tap on another item only starts a rotation when the ring is idle.
        if (scroller.scroller.isFinished()) {
            final int selectionPosition = getSelectedItemPosition();
            if (selectionPosition != this.pressedPosition) {
                scrollToPosition(this.pressedPosition);
            }
        }
    }

    private boolean dispatchTouchToSelected(MotionEvent event) {
        if (itemCount == 0) {
            return false;
        }
        CarouselItem selectedItem = (CarouselItem) getSelectedView();
        if (selectedItem == null) {
            return false;
        }
        // The event's location is changed in place into the selected item's coordinates by
        // subtracting its x and y; at 213 dpi the y offset is subtracted as an absolute value.
        // Touch is enabled only for this one dispatch.
        selectedItem.setTouchEnabled(true);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (213 == metrics.densityDpi) {
            event.setLocation(event.getX() - (int) selectedItem.getXPosition(),
                    event.getY() - Math.abs(selectedItem.getYPosition()));
        } else {
            event.setLocation(event.getX() - (int) selectedItem.getXPosition(),
                    event.getY() - selectedItem.getYPosition());
        }
        boolean result = selectedItem.dispatchTouchEvent(event);
        selectedItem.setTouchEnabled(false);
        return result;
    }

    private void handleTouchEnd(MotionEvent event) {
        // This runs on every event, so transformEnabled stays false for the whole gesture.
        transformEnabled = false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!flingPending) {
                scrollEnabled = true;
                snapWhenIdle();
                transformEnabled = true;
            } else {
                flingPending = false;
            }
        }
    }

    private void updateSelectedView() {
        View oldView = selectedView;
        // Only one child at a time is selected and focusable; the previous one loses both flags
        // once a different view takes over.
        selectedView = getChildAt(selectedPosition - firstPosition);
        if (selectedView == null) {
            return;
        }
        selectedView.setSelected(true);
        selectedView.setFocusable(true);
        if (hasFocus()) {
            selectedView.requestFocus();
        }
        if (oldView != null && oldView != selectedView) {
            oldView.setSelected(false);
            oldView.setFocusable(false);
        }
    }

    // Children are hidden while draw() paints them from their drawing caches.
    private void setCarouselDrawingPanelsEnabled(boolean enabled) {
        drawPanelsEnabled = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            final View item = getChildAt(i);
            item.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            item.invalidate();
        }
    }

    private int updatePressedPosition(MotionEvent event) {
        // pressedView changes only when an item is hit, so after a miss it still holds the earlier
        // view.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position >= 0) {
            pressedView = getChildAt(position - firstPosition);
        }
        return position;
    }

    private void setupItem(CarouselItem panel, int panelPosition, float angleOffset) {
        // addViewInLayout attaches the item only once and does not request another layout.
        if (panel.getParent() == null) {
            addViewInLayout(panel, -1, generateDefaultLayoutParams());
        }
        panel.setSelected(panelPosition == selectedPosition);
        final int itemWidth = inLayout
                ? panel.getMeasuredWidth() : panel.getMeasuredWidth();
        final int itemHeight = inLayout
                ? panel.getMeasuredHeight() : panel.getMeasuredHeight();
        panel.measure(itemWidth, itemHeight);
        // Each item is laid out at the origin; its on-screen place comes from the x and y
        // positions, through the static transformation matrix.
        panel.layout(0, 0, itemWidth, itemHeight);
        if (transformEnabled) {
            panel.setScale(angleOffset);
            positionItem(panel, angleOffset);
        }
    }

    private void positionItem(final CarouselItem panel, float angleOffset) {
        // x = spacing + (1 - sin a) * radius, which puts the item centred at 0 degrees, at the
        // band's left edge at 90 and at its right edge at 270. With a view of 1080, itemWidth 888
        // and a 600 px panel, spacing is 96 and radius 144, so x at 0 degrees is 240, which equals
        // (1080 - 600) / 2.
        final int spacing = (getWidth() - itemWidth) / 2;
        final int itemWidthDiff = itemWidth - panel.getWidth();
        float angle = (float) Math.toRadians(angleOffset);

        float radius = itemWidthDiff / 2;
        float depth = calculateItemScale(angle);
        final float newRoundedWidth = (1.0f - (float) Math.sin(angle)) * radius;
        // Depth is -radius at the front and +radius at the back. The y position adds this scaled
        // by coefficient.scaleY and lifts smaller items by a quarter of their height times (1 -
        // rotation amount).
        final float newRoundedHeight = radius * -(float) Math.cos(angle);
        final float adjustedY = (getHeight() - panel.getHeight()) / 2 + coefficient.scaleY * newRoundedHeight - panel.getHeight() / 4 * (1 - depth);
        panel.setXPosition(newRoundedWidth + spacing);
        panel.setYPosition(adjustedY);
        panel.setDepth(newRoundedHeight);
        panel.setRotationAmount(depth);
        int minAlpha = config.getItemSize();
        int pixelInc;
        if (getChildCount() > 0) {
            // The alpha loss is (255 - minAlpha) / (n / 2) per spacing step from the front. With 4
            // children and minAlpha 55, that is 100 per 90 degrees: 155 at 90 and 55 at 180.
            float a = angleOffset > 180 ? 360 - angleOffset : angleOffset;
            pixelInc = (int) ((255 - minAlpha) / (getChildCount() / 2.0f) * (a / (360.0f / getChildCount())));
        } else {
            pixelInc = 0;
        }
        panel.setAlphaLevel(angleOffset, 255 - pixelInc);
    }

    private float calculateItemScale(float angle) {
        // The scale is 1 - sin(a / 2), floored at 0.5: 1 at the front, about 0.741 at 30 degrees,
        // and 0.5 from 60 degrees up to 300.
        float scale = Math.max(0.5f, 1.0f - Math.min(1.0f, (float) Math.sin(angle / 2.0f) * 1.0f));
        return scale;
    }

    private void applyItemMatrix(CarouselItem panel, Matrix item) {
        // The matrix is copied because the Transformation's matrix belongs to the framework and
        // may be reused for the next child.
        panel.setTransformMatrix(new Matrix(item));
        Matrix transformMatrix = panel.getTransformMatrix();
        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        }
        panel.setTransformMatrix(transformMatrix);
    }

    private void rotateItems(float rotation) {
        if (getChildCount() == 0) {
            return;
        }
        int closestItem = selectedPosition;
        // This large value marks that no distance has been recorded yet; the first item's distance
        // from the front replaces it.
        float absoluteSelectionOffset = 2.1474836E9f;
        final int adapterCount = getAdapter().getCount();
        for (int i = 0; i < adapterCount; i++) {
            final CarouselItem currentItem = (CarouselItem) getAdapter().getView(i, null, null);
            float rotationOffset = currentItem.getScale();
            // Each angle is shifted by the same rotation and wrapped back into 0..360, so 350 + 20
            // becomes 10.
            rotationOffset += rotation;
            while (rotationOffset > 360.0f) {
                rotationOffset -= 360.0f;
            }
            while (rotationOffset < 0.0f) {
                rotationOffset += 360.0f;
            }
            currentItem.setScale(rotationOffset);
            positionItem(currentItem, rotationOffset);
            if (absoluteSelectionOffset == 2.1474836E9f) {
                absoluteSelectionOffset = Math.min(rotationOffset, 360.0f - rotationOffset);
            } else {
                float newAbsoluteSelectionOffset = Math.min(rotationOffset, 360.0f - rotationOffset);
                final CarouselItem selectedItem = (CarouselItem) getAdapter().getView(closestItem, null, null);
                float selectedItemRotationOffset = selectedItem.getScale();
                float selectedItemAbsoluteOffset = Math.min(selectedItemRotationOffset, 360.0f - selectedItemRotationOffset);
                // A later item becomes the selection when its distance from the front is smaller
                // than both the first item's distance and the current candidate's distance.
                if (newAbsoluteSelectionOffset < absoluteSelectionOffset && newAbsoluteSelectionOffset < selectedItemAbsoluteOffset) {
                    closestItem = i;
                }
            }
        }
        setSelectedPositionInt(closestItem);
        // The recycler is cleared so layout does not reuse views with outdated angles.
        recycler.clear();
        invalidate();
    }

    private void snapToNearest() {
        if (getChildCount() == 0 || selectedView == null) {
            return;
        }
        // Distances from the front are folded into 0..180. Starting at 180 means an item exactly
        // opposite the front is never picked over item 0.
        float closestDistance = 180.0f;
        int closestItem = 0;
        final int adapterCount = getAdapter().getCount();
        for (int i = 0; i < adapterCount; i++) {
            final CarouselItem currentItem = (CarouselItem) getAdapter().getView(i, null, null);
            float rotationOffset = currentItem.getScale();
            if (rotationOffset > 180.0f) {
                rotationOffset = 360.0f - rotationOffset;
            }
            if (rotationOffset < closestDistance) {
                closestDistance = rotationOffset;
                closestItem = i;
            }
        }
        final CarouselItem closestView = (CarouselItem) getAdapter().getView(closestItem, null, null);
        float finalAngle = closestView.getScale();
        if (finalAngle > 180.0f) {
            // The angle becomes signed, so 350 turns into -10 and the fling of +10 takes the
            // shorter way round.
            finalAngle = -(360 - finalAngle);
        }
        // An item more than one degree off gets another fling; that fling's finish calls this
        // method again, which reports the item once it is within one degree.
        if (Math.abs(finalAngle) > 1) {
            scroller.startFling(-finalAngle);
        } else {
            final int selectedItem = closestView.getPosition();
            if (scrollListener != null) {
                scrollListener.onItemSelected(selectedItem);
            }
            setSelectedPositionInt(selectedItem);
            settleSelection();
        }
    }

    /**
     * <p>
     * A {@code Runnable} implementation for event when the {@code onScroll} event is triggered from a scroll gesture.
     * The implementation of this {@code Runnable} uses a {@link FlingScroller} to control the scrolling of the {@link CarouselView}'s {@link CarouselItem} implementations.
     * This {@code Runnable} can be started by using either one of the {@code startFling} or {@code startScroll}.
     * </p>
     */
    private class ScrollRunnable implements Runnable {
        /**
         * The scroller produces offsets over time; run rotates the ring by the change between
         * frames.
         */
        private FlingScroller scroller;

        /**
         * The scroller offset seen on the previous frame, reset to 0 whenever a new motion starts.
         */
        private float lastOffset;

        private ScrollRunnable() {
            scroller = new FlingScroller();
        }

        private void cancelCallbacks() {
            removeCallbacks(this);
        }

        private void finish(final boolean alsoSnapToNearest) {
            scroller.forceFinished(true);
            if (alsoSnapToNearest) {
                snapToNearest();
            }
        }

        private void startFling(float velocity) {
            // Values under one degree are ignored, which matches snapToNearest's threshold and
            // stops endless tiny flings.
            if (Math.abs(velocity) < 1.0f) {
                return;
            }
            cancelCallbacks();
            lastOffset = 0.0f;
            // The scroll runs from offset 0 to -velocity, and the per-frame deltas summed in run
            // add up to a rotation of velocity.
            scroller.startScroll(0.0f, -velocity, config.getItemSpacing());
            post(this);
        }

        private void startScroll(final float distance) {
            if (distance == 0.0f) {
                return;
            }
            // The limited value is passed on as a fling velocity rather than as a distance.
            final float clampedDistance = clampScrollByCount(distance);
            cancelCallbacks();
            lastOffset = 0.0f;
            scroller.fling(clampedDistance);
            post(this);
        }

        private void stopAndFinish(final boolean alsoSnapToNearest) {
            removeCallbacks(this);
            finish(alsoSnapToNearest);
        }

        @Override
        public void run() {
            invalidateItems();
            // With no children, the run ends at once; snapToNearest then returns early because
            // there are no children.
            if (getChildCount() == 0) {
                finish(true);
                return;
            }
            scrollRequested = false;
            final boolean more = scroller.computeScrollOffset();
            final float currentOffset = scroller.getCurrentOffset();
            // The rotation for this frame is the previous offset minus the current one.
            final float delta = (lastOffset - currentOffset);
            rotateItems(delta);
            // The next frame is posted on the animation timeline; when the scroller stops,
            // finish(true) snaps the ring to the nearest item.
            if (more && !scrollRequested) {
                lastOffset = currentOffset;
                postOnAnimation(this);
            } else {
                lastOffset = 0.0f;
                finish(true);
            }
        }
    }

    private class CarouselAdapter extends BaseAdapter {
        private List<CarouselItem> items;

        public CarouselAdapter(List<CarouselItem> items) {
            this.items = items;
        }

        private boolean isValidPosition(List<CarouselItem> items, int position) {
            return position >= 0 && position < items.size();
        }

        @Override
        public CarouselItem getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's stored position, or 0 when the list is empty.
            return items != null && items.size() != 0 ? items.get(position).getPosition() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The stored CarouselItem itself is returned whatever convertView is, so every caller
            // shares live items. Out-of-range positions return convertView, which is null in this
            // class's own calls.
            return items != null && isValidPosition(items, position) ? items.get(position) : convertView;
        }
    }

    /**
     * A no-op listener, so items added through addView can always be clicked safely.
     */
    private final View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * onItemSelected fires from snapToNearest once an item settles; onItemPressed fires from
     * performItemClick before the item's click listener.
     */
    public interface OnCarouselScrollListener {
        void onItemSelected(int itemPosition);

        void onItemPressed(int itemPosition);
    }

    /**
     * The first constructor argument is discarded. scaleX widens the horizontal spread in
     * computeItemMatrix, and scaleY scales the vertical arc in positionItem.
     */
    private static class ViewCoefficient {
        private final float scaleX;

        private final float scaleY;

        private ViewCoefficient(float unused, float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }
}
