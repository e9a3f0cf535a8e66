/*
 * Scrolls a single child vertically inside this frame, with scrollTo clamping each position
 * between 0 and how far the child's margin box overflows the padded height. Children are measured
 * with no height limit so they can overflow. Drags move the content directly through scrollBy. A
 * fast release hands a velocity to an OverScroller, and computeScroll applies its positions frame
 * by frame. onInterceptTouchEvent and onTouchEvent share mIsBeingDragged and mLastMotionY, so a
 * drag noticed while intercepting goes on in onTouchEvent without a second slop check.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

/**
 * A frame with one child taller than itself, scrolled up and down by drags and flings, as
 * android.widget.ScrollView.
 */
public class GLScrollView extends GLFrameLayout {

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Distance in pixels a finger must move before the motion counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Fling speed bounds in pixels per second: slower releases do not fling, and faster ones are
     * capped by computeCurrentVelocity.
     */
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private boolean mIsBeingDragged;
    private float mLastMotionY;

    public GLScrollView(Context context) {
        this(context, null);
    }

    public GLScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void measureChildWithMargins(GLView child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = marginParams(child);
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        // UNSPECIFIED lets the child take whatever height it wants, which may exceed this frame;
        // the width still follows the parent spec minus padding, margins and widthUsed.
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Largest allowed scrollY: the child's height plus vertical margins minus the padded inner
     * height, never below 0. Example: a 1000 px child with no margins in a 400 px frame with no
     * padding gives 600; a child shorter than the frame gives 0.
     */
    private int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        GLView child = getChildAt(0);
        MarginLayoutParams lp = marginParams(child);
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        int parentSpace = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, childSize - parentSpace);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps y into 0..getScrollRange(), so scrollTo(0, 700) with a range of 600 lands on 600,
        // and a negative y lands on 0.
        super.scrollTo(x, Math.max(0, Math.min(y, getScrollRange())));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-clamps the current offset, since a new layout can shrink the child or grow the frame
        // and leave the old scrollY past the range.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (getChildCount() == 0) {
            return getHeight() - getPaddingBottom() - getPaddingTop();
        }
        // With a child, the scroll extent is its bottom edge; with none, it is the padded inner
        // height.
        return getChildAt(0).getBottom();
    }

    @Override
    public void computeScroll() {
        // Advances the scroller one step; while it reports more frames, another redraw is posted
        // so that this runs again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (!mScroller.isFinished()) {
                postInvalidate();
            }
        }
    }

    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            // Horizontal limits are 0..0, so only y moves, bounded by the scroll range.
            mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, getScrollRange());
            postInvalidate();
        }
    }

    public final void smoothScrollTo(int x, int y) {
        // Only y is used: the target is clamped first, then turned into a distance. Example:
        // scrollY 100, target 500 and range 300 give a 200 px animation.
        mScroller.startScroll(getScrollX(), getScrollY(), 0, Math.max(0, Math.min(y, getScrollRange())) - getScrollY());
        postInvalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                // Touching down while a fling is still running counts as a drag at once, so
                // interception starts with the down event itself.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down position, because mLastMotionY only moves once
                // dragging starts; a child no taller than the frame never starts a drag.
                if (Math.abs(ev.getY() - mLastMotionY) > mTouchSlop && getScrollRange() > 0) {
                    mIsBeingDragged = true;
                    mLastMotionY = ev.getY();
                    if (getParent() != null) {
                        // Keeps ancestors from taking the gesture once this view is scrolling.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up, which scrolls the content toward a larger
                // scrollY.
                float deltaY = mLastMotionY - ev.getY();
                if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // Subtracts the slop so the content does not jump by it. Example: with slop
                    // 16, a finger moving from y 200 to 170 gives deltaY 30, trimmed to 14.
                    deltaY = deltaY > 0 ? deltaY - mTouchSlop : deltaY + mTouchSlop;
                }
                if (mIsBeingDragged) {
                    mLastMotionY = ev.getY();
                    scrollBy(0, (int) deltaY);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, capped at mMaximumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        // Negated because a finger moving up gives a negative velocity but must
                        // raise scrollY.
                        fling(-initialVelocity);
                    }
                }
                mIsBeingDragged = false;
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mVelocityTracker.clear();
                break;
            default:
                break;
        }
        // Claims every event, including ones outside a drag.
        return true;
    }
}
