/*
 * Lays out adapter pages in a horizontal row, each one client width wide, with each page's left
 * edge at padding plus width times position, and shows the current page by scrolling the whole
 * group. mItems tracks the live page objects, and populate keeps them to the current page plus
 * mOffscreenPageLimit on each side, creating and destroying them inside startUpdate/finishUpdate
 * brackets. A drag moves the scroll directly within the populated pages. On release a target page
 * is chosen from velocity and offset, mCurItem is set and populated, and a Scroller animates there
 * through computeScroll. Selection, scroll progress and state changes go to the single listener
 * first, then to each listener in the list.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;

/**
 * Pages side by side, one page wide each, that drags and flings flip through, as androidx
 * ViewPager: the adapter makes the current page and its neighbours within the off-screen limit.
 */
public class GLBaseViewPager extends GLViewGroup {

    /**
     * Reported through onPageScrollStateChanged; settling covers the Scroller animation toward a
     * page.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Minimum drag in dp, scaled by density in the constructor, for a release to count as a fling.
     */
    private static final int MIN_FLING_DISTANCE = 25;
    /**
     * Cap in milliseconds on a settle animation.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** Does nothing; extend it to handle only some of the events. */
    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Pairs a page object from the adapter with the position it stands for; dataSetChanged updates
     * the position when the adapter reports a move.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * Live pages in insertion order, not sorted by position; every lookup scans the whole list.
     */
    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private GLPagerAdapter mAdapter;
    /**
     * Selected page; a scroll x of mCurItem times the client width shows it.
     */
    private int mCurItem;
    /**
     * Pages kept on each side of the current one; the setter never lets it fall below 1.
     */
    private int mOffscreenPageLimit = 1;
    /**
     * Single listener that is called before the listener list for each event.
     */
    private OnPageChangeListener mOnPageChangeListener;
    private final ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * True until the first layout after construction or attachment. While it is set,
     * setCurrentItem jumps instead of animating, and that first layout scrolls to the current
     * page.
     */
    private boolean mFirstLayout = true;
    /**
     * Both a change and an invalidation re-read page positions through dataSetChanged.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public GLBaseViewPager(Context context) {
        this(context, null);
    }

    public GLBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new android.view.animation.DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the paging touch slop, and twice the platform minimum fling velocity as the fling
        // threshold.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity() * 2;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Example: at density 2 the fling distance is 50 pixels.
        mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Destroys every page of the old adapter inside a single start/finish update, clears children
     * and scroll, and resets to page 0. populate then creates the new adapter's pages at once.
     */
    public void setAdapter(GLPagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
            requestLayout();
        }
    }

    public GLPagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // Jumps before the first layout and animates after it.
        setCurrentItem(item, !mFirstLayout);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Out-of-range items are clamped, so 9 with 5 pages selects page 4.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = mCurItem != item;
        mCurItem = item;
        populate();
        // Page index times client width, the same spacing onLayout uses to place that page.
        int destX = getClientWidth() * item;
        // Animating also needs a laid-out width; otherwise it jumps and reports the new scroll
        // position once.
        if (smoothScroll && getWidth() > 0) {
            smoothScrollTo(destX);
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        // Selection is reported after the scroll starts, and only when the page differs.
        if (changed) {
            dispatchOnPageSelected(item);
        }
    }

    /**
     * Limits below 1 become 1, and the page window is rebuilt at once.
     */
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    /**
     * Width of one page: the measured width less horizontal padding.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    // ------------------------------------------------------------------ pages

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Asks the adapter's isViewFromObject which page object a child view belongs to; returns null
     * for a child that belongs to none.
     */
    private ItemInfo infoForChild(GLView child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** Makes the pages near the current one and drops the others. */
    void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        // Window of positions to keep: current 3, limit 1 and 10 pages give 2..4, and page 0 gives
        // 0..1. With no pages end is -1, so every page is dropped and none is made.
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        // Walks backwards so that removing index i does not skip the next entry.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                // The object returned is the key later passed to destroyItem, setPrimaryItem and
                // isViewFromObject.
                ii.object = mAdapter.instantiateItem(this, position);
                mItems.add(ii);
            }
        }
        ItemInfo current = infoForPosition(mCurItem);
        // Tells the adapter which page is current, or passes null if no page exists for it.
        mAdapter.setPrimaryItem(this, mCurItem, current != null ? current.object : null);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    /**
     * Asks the adapter where each kept page now belongs. Unchanged pages stay, POSITION_NONE pages
     * are destroyed, and moved pages take their new position, with the current item following its
     * page. If anything changed or fewer pages exist than the window holds, it clamps the current
     * item, repopulates and jumps there without animating or reporting a selection.
     */
    void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurrItem = mCurItem;
        boolean needPopulate = false;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == GLPagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == GLPagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (mCurItem == ii.position) {
                    // When the current page is removed, the selection keeps its index clamped to
                    // the new count, so current 4 with 4 pages left becomes 3.
                    newCurrItem = Math.max(0, Math.min(mCurItem, count - 1));
                }
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == mCurItem) {
                    newCurrItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        mAdapter.finishUpdate(this);
        // At page 0 with limit 1, only 2 pages are held, fewer than min(count, 3), so this
        // repopulates even when nothing moved.
        if (needPopulate || mItems.size() < Math.min(count, mOffscreenPageLimit * 2 + 1)) {
            mCurItem = Math.max(0, Math.min(newCurrItem, Math.max(0, count - 1)));
            populate();
            scrollTo(getClientWidth() * mCurItem, 0);
        }
        requestLayout();
    }

    // ------------------------------------------------------------------ measure, layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the specs give, then measures every non-GONE child exactly to the
        // inner size, so each page fills one page width.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidthSize), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeightSize), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change cancels any animation and rescrolls to the current page at the new page
        // width.
        if (w != oldw) {
            mScroller.abortAnimation();
            scrollTo(mCurItem * Math.max(0, w - getPaddingLeft() - getPaddingRight()), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pages are placed by their page position rather than child order; children with no page
        // object, or GONE ones, keep their previous bounds.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() == GONE || mAdapter == null) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            if (ii == null) {
                continue;
            }
            int left = getPaddingLeft() + width * ii.position;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // The first layout snaps to the current page, so a page set before the width was known
        // still shows.
        if (mFirstLayout) {
            scrollTo(width * mCurItem, 0);
        }
        mFirstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next setCurrentItem jumps and the next layout snaps again.
        mFirstLayout = true;
    }

    // ------------------------------------------------------------------ scrolling

    private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(newState);
        }
        for (OnPageChangeListener listener : mOnPageChangeListeners) {
            listener.onPageScrollStateChanged(newState);
        }
    }

    private void dispatchOnPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
        for (OnPageChangeListener listener : mOnPageChangeListeners) {
            listener.onPageSelected(position);
        }
    }

    /**
     * Splits a scroll x into page and fraction: x 1500 with width 1000 gives position 1, offset
     * 0.5 and 500 pixels. Nothing is reported until a width exists.
     */
    private void pageScrolled(int xpos) {
        int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        int position = xpos / width;
        int offsetPixels = xpos - position * width;
        float offset = (float) offsetPixels / width;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        for (OnPageChangeListener listener : mOnPageChangeListeners) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    /**
     * Duration grows with the distance: 100 ms plus 100 ms per page width, capped at 600, so half
     * a page takes 150 ms. A zero distance just ends in the idle state.
     */
    void smoothScrollTo(int x) {
        int sx = getScrollX();
        int dx = x - sx;
        if (dx == 0) {
            mScroller.abortAnimation();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int width = Math.max(1, getClientWidth());
        int duration = Math.min((int) ((Math.abs(dx) / (float) width + 1) * 100), MAX_SETTLE_DURATION);
        mScroller.startScroll(sx, 0, dx, 0, duration);
        // Requests a redraw, which runs computeScroll for the next animation step.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's position, reports it and asks for another frame. When
        // the animation ends, a settling state becomes idle.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            if (getScrollX() != x) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
            postInvalidate();
            return;
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * A fling, meaning a drag beyond mFlingDistance and a velocity beyond mMinimumVelocity, goes
     * the way the finger moved. Positive velocity (rightward) keeps currentPage, the page at the
     * left edge, and negative velocity goes to the next page. Otherwise it rounds to the nearer
     * page, so offset 0.6 past page 2 gives 3 and 0.4 gives 2. The result is clamped to the
     * adapter's pages.
     */
    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;
        if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            targetPage = currentPage + (int) (pageOffset + 0.5f);
        }
        return Math.max(0, Math.min(targetPage, mAdapter.getCount() - 1));
    }

    private boolean canDrag() {
        return mAdapter != null && mAdapter.getCount() > 0 && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without pages, or while disabled, the pager neither intercepts nor handles touches.
        if (!canDrag()) {
            return false;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsUnableToDrag = false;
                // A down during a settle catches the page: the animation stops and the gesture
                // becomes a drag at once.
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    mScroller.abortAnimation();
                    mIsBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mIsUnableToDrag) {
                    break;
                }
                float dx = ev.getX() - mLastMotionX;
                float xDiff = Math.abs(ev.getX() - mInitialMotionX);
                float yDiff = Math.abs(ev.getY() - mInitialMotionY);
                // Claims the gesture only for a mostly horizontal move, past the slop and more
                // than twice the vertical distance. Parents are told not to intercept, and
                // mLastMotionX starts at the slop edge so the page does not jump by the slop.
                if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
                    mIsBeingDragged = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                    mLastMotionX = dx > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;
                } else if (yDiff > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
                break;
            }
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        // The tracker is obtained once and reused, and is cleared after each up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float xDiff = Math.abs(ev.getX() - mLastMotionX);
                    float yDiff = Math.abs(ev.getY() - mInitialMotionY);
                    // Same start test for touches that reach this view directly, but it only needs
                    // more horizontal than vertical movement.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mIsBeingDragged = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        mLastMotionX = ev.getX() - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop
                                : mInitialMotionX - mTouchSlop;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }
                if (mIsBeingDragged) {
                    float deltaX = mLastMotionX - ev.getX();
                    mLastMotionX = ev.getX();
                    int width = getClientWidth();
                    float scrollX = getScrollX() + deltaX;
                    // Dragging is clamped to the populated pages: with current 3 and limit 1 the
                    // scroll stays between pages 2 and 4, so a page that was never made is never
                    // shown.
                    float leftBound = width * Math.max(0, mCurItem - mOffscreenPageLimit);
                    float rightBound = width * Math.min(mCurItem + mOffscreenPageLimit, mAdapter.getCount() - 1);
                    scrollX = Math.max(leftBound, Math.min(scrollX, rightBound));
                    scrollTo((int) scrollX, getScrollY());
                    pageScrolled((int) scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, capped at the platform maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) mVelocityTracker.getXVelocity();
                    int width = Math.max(1, getClientWidth());
                    int scrollX = getScrollX();
                    // currentPage is the page at the left edge and pageOffset is how far past it
                    // the scroll sits; totalDelta is the whole drag from the down point, checked
                    // against the fling distance.
                    int currentPage = scrollX / width;
                    float pageOffset = (float) (scrollX - currentPage * width) / width;
                    int totalDelta = (int) (ev.getX() - mInitialMotionX);
                    int nextPage = determineTargetPage(currentPage, pageOffset, initialVelocity, totalDelta);
                    boolean changed = nextPage != mCurItem;
                    // The new current page is populated before the animation starts, so it exists
                    // when it scrolls into view.
                    mCurItem = nextPage;
                    populate();
                    smoothScrollTo(nextPage * width);
                    if (changed) {
                        dispatchOnPageSelected(nextPage);
                    }
                    mIsBeingDragged = false;
                }
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancel settles back on the current page without choosing a new one.
                    smoothScrollTo(mCurItem * getClientWidth());
                    mIsBeingDragged = false;
                }
                mVelocityTracker.clear();
                break;
            default:
                break;
        }
        // Consumes every event while dragging is possible.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null) {
            return false;
        }
        int width = getClientWidth();
        int scrollX = getScrollX();
        if (direction < 0) {
            return scrollX > 0;
        }
        return scrollX < width * (mAdapter.getCount() - 1);
    }
}
