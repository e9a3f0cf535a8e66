/*
 * Lays out a vertical run of adapter-made children that starts at mFirstPosition, shifted by
 * mFirstOffset, and moves that run when the user drags vertically. Each layout pass first moves
 * every child into a scrap pool keyed by view type. It then fills downward from the first
 * position, asking the adapter for views and passing a scrapped view of the matching type for
 * reuse. Scrolling changes only mFirstPosition and mFirstOffset and then lays out again, so those
 * two fields and the parallel mChildTypes list are the state that layoutChildren, obtainView and
 * scrollListBy share. Moves past the touch slop become scrollListBy calls, and scroll state and
 * the visible range go to an OnScrollListener.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;

/**
 * A vertical list of adapter views: only those in view are made (reusing views that left),
 * and drags scroll it, as android.widget.AbsListView.
 */
public abstract class GLAbsListView extends GLViewGroup {

    /**
     * Receives the touch scroll state, and after each layout pass the first visible position, the
     * child count and the adapter count.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(GLAbsListView view, int scrollState);

        void onScroll(GLAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnItemClickListener {
        void onItemClick(GLAbsListView parent, GLView view, int position, long id);
    }

    /**
     * Source of the item count, view types and views; while it is null no children are laid out.
     */
    protected GLBaseAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private OnItemClickListener mOnItemClickListener;
    /** The first item in view and the offset of its top from the top of the content. */
    protected int mFirstPosition;
    /**
     * scrollListBy shifts this by the drag distance, and layoutChildren rewrites it from where the
     * first child ends up.
     */
    protected int mFirstOffset;
    /**
     * Views removed in the current layout pass, keyed by adapter view type, waiting to be handed
     * back to getView as convertView.
     */
    private final SparseArray<ArrayList<GLView>> mScrap = new SparseArray<>();
    /** The view type each child was made for, in child order. */
    private final ArrayList<Integer> mChildTypes = new ArrayList<>();
    /**
     * Distance in pixels a finger must move from the down point before a drag starts scrolling.
     */
    private final int mTouchSlop;
    /**
     * Y of the last move that was turned into scrolling; the next move scrolls by the difference
     * from it.
     */
    private float mLastY;
    /**
     * Y of the down event, against which the slop is checked.
     */
    private float mDownY;
    private boolean mDragging;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Registered only on the current adapter. A change keeps the scroll place and lays out again,
     * while an invalidation goes back to the top.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mFirstPosition = 0;
            mFirstOffset = 0;
            requestLayout();
        }
    };

    public GLAbsListView(Context context) {
        this(context, null);
    }

    public GLAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GLBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unregisters from the old adapter and drops all children, scrap and type records before
     * switching. This means views from the old adapter are never offered to the new one as
     * convertView, and the list restarts at position 0.
     */
    public void setAdapter(GLBaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mScrap.clear();
        removeAllViewsInLayout();
        mChildTypes.clear();
        mFirstPosition = 0;
        mFirstOffset = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        // Reports the current range at once, so a new listener starts in step with the list.
        dispatchScroll();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    /**
     * With no children this is mFirstPosition minus one, for example -1 before the first layout.
     */
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Only stores the new start; the item shows at the top on the next layout. layoutChildren
     * clamps a position past the end to the last item and pulls items down when the end leaves
     * room.
     */
    public void setSelection(int position) {
        mFirstPosition = Math.max(0, position);
        mFirstOffset = 0;
        requestLayout();
    }

    public boolean performItemClick(GLView view, int position, long id) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /** The room between items; none here. */
    protected int dividerHeight() {
        return 0;
    }

    /**
     * Gets the view for a position by handing the adapter the most recently scrapped view of the
     * same type, adds it as the first or last child and measures it. Width is the list width less
     * horizontal padding, through getChildMeasureSpec. Height is exact for a fixed layout height
     * and unspecified otherwise, so a WRAP_CONTENT item takes its own height.
     */
    protected GLView obtainView(int position, boolean atEnd) {
        int type = mAdapter.getItemViewType(position);
        ArrayList<GLView> scrap = mScrap.get(type);
        GLView convert = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        GLView child = mAdapter.getView(position, convert, this);
        // The view returned may still be attached elsewhere, so it is detached from that parent
        // before being added here.
        if (child.getParent() != null) {
            ((GLViewGroup) child.getParent()).removeViewInLayout(child);
        }
        GLViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(child, atEnd ? -1 : 0, lp, true);
        // The type is inserted at the same end as the child, so index i of mChildTypes stays the
        // type of child i.
        mChildTypes.add(atEnd ? mChildTypes.size() : 0, type);
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight(), lp.width);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    /**
     * Moves every child into the scrap list of the type recorded for it, then detaches them all. A
     * child with no recorded type is filed under type 0.
     */
    private void scrapAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            GLView child = getChildAt(i);
            int type = i < mChildTypes.size() ? mChildTypes.get(i) : 0;
            ArrayList<GLView> list = mScrap.get(type);
            if (list == null) {
                list = new ArrayList<>();
                mScrap.put(type, list);
            }
            list.add(child);
        }
        removeAllViewsInLayout();
        mChildTypes.clear();
    }

    @Override
    protected GLViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items default to full width and their own height.
        return new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null) {
            // Wraps the items, up to the height allowed.
            int total = getPaddingTop() + getPaddingBottom();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.EXACTLY);
            // Builds a fresh view for each item, without convertView and without adding it as a
            // child, only to read its height. With AT_MOST the loop stops once the running total
            // reaches the limit. Example: AT_MOST 300, no padding, items 120 tall: totals 120,
            // 240, 360, then it stops and height is min(360, 300) = 300.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (heightMode == MeasureSpec.AT_MOST && total >= height) {
                    break;
                }
                GLView child = mAdapter.getView(i, null, this);
                GLViewGroup.LayoutParams lp = child.getLayoutParams();
                int hs = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, hs);
                // The divider is counted before every item except the first.
                total += child.getMeasuredHeight() + (i > 0 ? dividerHeight() : 0);
            }
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(total, height) : total;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /** Places the items in view from the first position, keeping the list against its top and bottom. */
    protected void layoutChildren() {
        // With no adapter the list only empties itself and does not call the scroll listener.
        if (mAdapter == null) {
            removeAllViewsInLayout();
            mChildTypes.clear();
            return;
        }
        // Every pass rebuilds from scratch: all children become scrap and are made again from
        // mFirstPosition, so only the first position and offset carry over between passes.
        scrapAll();
        int count = mAdapter.getCount();
        // Empty adapter: the children are already scrapped, so nothing is shown and the place
        // resets to the top.
        if (count == 0) {
            mFirstPosition = 0;
            mFirstOffset = 0;
            return;
        }
        // Keeps the first position inside 0..count-1, for example after items were removed.
        mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // Item 0 may not start below the top padding, so a positive offset at position 0 is
        // dropped.
        if (mFirstPosition == 0 && mFirstOffset > 0) {
            mFirstOffset = 0;
        }
        int y = top + mFirstOffset;
        int position = mFirstPosition;
        // Fills downward until the items run out or the next top reaches the bottom edge; the last
        // child may extend past the bottom.
        while (position < count && y < bottom) {
            GLView child = obtainView(position, true);
            placeChild(child, y);
            y += child.getMeasuredHeight() + dividerHeight();
            position++;
        }
        // At the end of the list with room left: pull the items down to the bottom.
        if (position == count && y - dividerHeight() < bottom && getChildCount() > 0) {
            // room is the gap below the last item. Each step either shifts all children down by as
            // much as the first child sticks out above the top, or, once it is flush, adds the
            // previous item above it. obtainView inserts at index 0, so child 1 is the former
            // first item. Example: room 50, first top at top-20: shift 20, room 30; a 40-tall item
            // is added at top-40; shift 30, room 0.
            int room = bottom - (y - dividerHeight());
            while (room > 0 && (mFirstPosition > 0 || getChildAt(0).getTop() < top)) {
                if (getChildAt(0).getTop() < top) {
                    int shift = Math.min(room, top - getChildAt(0).getTop());
                    offsetChildren(shift);
                    room -= shift;
                } else {
                    mFirstPosition--;
                    GLView child = obtainView(mFirstPosition, false);
                    placeChild(child, getChildAt(1).getTop() - dividerHeight() - child.getMeasuredHeight());
                }
            }
        }
        // Drop items that left at the top.
        while (getChildCount() > 1 && getChildAt(0).getBottom() <= top) {
            GLView child = getChildAt(0);
            removeViewInLayout(child);
            // Keeps mChildTypes aligned while the front child is dropped. The loop keeps at least
            // one child.
            if (!mChildTypes.isEmpty()) {
                mChildTypes.remove(0);
            }
            mFirstPosition++;
        }
        // Recomputed from the first child's final top, relative to the top padding.
        mFirstOffset = getChildCount() > 0 ? getChildAt(0).getTop() - top : 0;
        // Scrapped views not reused in this pass are released here.
        mScrap.clear();
        dispatchScroll();
    }

    private void placeChild(GLView child, int top) {
        int left = getPaddingLeft();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Shifts every child vertically without another layout; only the end-of-list pull-down in
     * layoutChildren uses it.
     */
    private void offsetChildren(int dy) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(dy);
        }
    }

    private void dispatchScroll() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
        }
    }

    /** Moves the items up by dy (down when negative), within the ends of the list. */
    public void scrollListBy(int dy) {
        // Nothing is laid out yet, so there is no place to move from.
        if (getChildCount() == 0) {
            return;
        }
        int oldFirst = mFirstPosition;
        int oldOffset = mFirstOffset;
        // A positive dy, from a finger moving up, makes the offset more negative and moves items
        // up.
        mFirstOffset -= dy;
        // Bring the first position up to date before laying out again.
        while (mFirstOffset > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            // Measures each earlier item with a throwaway view at full inner width and subtracts
            // its height. This repeats until the offset is zero or below, or item 0 is reached.
            // Example: offset 30 at position 5 with item 4 being 80 tall gives position 4 and
            // offset -50.
            GLView child = mAdapter.getView(mFirstPosition, null, this);
            child.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mFirstOffset -= child.getMeasuredHeight() + dividerHeight();
        }
        // Layout clamps both ends: a positive offset at item 0 becomes 0, and room left past the
        // last item pulls the items down.
        layoutChildren();
        if (oldFirst != mFirstPosition || oldOffset != mFirstOffset) {
            // The scroll y passed is the negated offset of the first item, not a position across
            // the whole list.
            onScrollChanged(0, -mFirstOffset, 0, -oldOffset);
            invalidate();
        }
    }

    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * The listener hears only actual changes of state.
     */
    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from children once a vertical move passes the slop; from then on it
        // returns true and moves go to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Restarting from here keeps the slop distance out of the first scroll step.
                    mLastY = ev.getY();
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event so the list keeps receiving the rest of the gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Runs when no child took the down, so the slop is checked here too. mLastY is not
                // reset here, so the first step includes the slop distance.
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mDragging) {
                    // A finger moving up gives a positive delta and scrolls items up. The int cast
                    // drops any fraction of a pixel on each move.
                    scrollListBy((int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling returns to idle at once; no fling follows.
                mDragging = false;
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }
}
